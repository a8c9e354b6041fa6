/*
 * Renders a chat thread in a RecyclerView, drawing each ChatModel as an own bubble or an opposite
 * bubble according to isOpposite. The mutation helpers find entries by their send_at string and
 * move a sent message's status through "sending", "send" and "not_send"; own bubbles also render
 * "read". New items are inserted at index 0 and pages are appended at the end, and each change
 * refreshes the whole list. A tap on any row passes its bound model to onClick.
 */
package indev.initukang.user.activity.chat

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.UserMessage

import indev.initukang.user.R
import indev.initukang.user.getTimeAgo

import kotlinx.android.extensions.LayoutContainer

/**
 * data is the caller-supplied backing list, and changes made to it directly skip the adapter's
 * notify calls.
 */
class ChatAdapter(val data: MutableList<ChatModel>, private val onClick: (ChatModel) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * These view-type codes link getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    companion object{
        private const val IS_ME = 1
        private const val IS_OPPOSITE = 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType){
            // The casts hold because onCreateViewHolder builds IsMeHolder only for IS_ME and
            // IsOpHolder for every other type.
            IS_ME -> (holder as IsMeHolder).bindData(data[position])
            IS_OPPOSITE -> (holder as IsOpHolder).bindData(data[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, isOpposite true gives 2, which leads to row_chat_opposite and IsOpHolder;
        // false gives 1 and the own-message row.
        return if(data[position].isOpposite) IS_OPPOSITE else IS_ME
    }

    override fun getItemCount(): Int {
        return data.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than IS_ME falls through to the opposite layout.
        return if(viewType == IS_ME){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_chat_me, parent, false)
            IsMeHolder(view, onClick)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_chat_opposite, parent, false)
            IsOpHolder(view, onClick)
        }
    }

    /**
     * Replaces the contents in place, so the list instance passed to the constructor stays the
     * backing store.
     */
    fun setDatas(data: List<ChatModel>){
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: ChatModel){
        // The newest item goes to index 0, ahead of every existing row.
        this.data.add(0, data)
        notifyDataSetChanged()
    }

    fun addDatas(data: List<ChatModel>){
        // Inserting at index size appends, so a loaded page lands after the existing rows.
        this.data.addAll(this.data.size, data)
        notifyDataSetChanged()
    }

    /**
     * send_at serves as the duplicate key. Only the parameter is compared, not data.send_at, and a
     * match leaves the list unchanged with no refresh.
     */
    fun addDataIfNotExist(send_at: String, data: ChatModel){
        var found = false
        this.data.forEach {
            if(it.send_at == send_at){
                found = true
            }
        }
        if(!found){
            this.data.add(0, data)
            notifyDataSetChanged()
        }
    }

    /**
     * Every entry with a matching send_at is marked, and the list is refreshed even when none
     * match.
     */
    fun setFailed(send_at: String){
        data.forEachIndexed { index, chatModel ->
            if(chatModel.send_at == send_at){
                data[index].status = "not_send"
            }
        }
        notifyDataSetChanged()
    }

    fun setSending(send_at: String){
        data.forEachIndexed { index, chatModel ->
            if(chatModel.send_at == send_at){
                data[index].status = "sending"
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The server's UserMessage replaces message, so the row's time afterwards comes from its
     * createdAt.
     */
    fun setSend(send_at: String, data: UserMessage){
        this.data.forEachIndexed { index, chatModel ->
            if(chatModel.send_at == send_at){
                this.data[index].status = "send"
                this.data[index].message = data
            }
        }
        notifyDataSetChanged()
    }

    class IsMeHolder(override val containerView: View, val onClick: (ChatModel) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * The four status checks are independent. A status matching none of them updates only the
         * text and listener, so the icon, colours and time keep what an earlier binding left on
         * this recycled view.
         */
        fun bindData(data: ChatModel){

            if(data.status == "read"){
                containerView.findViewById<ImageView>(R.id.ivStatusMe).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(R.id.ivStatusMe)
                    .setImageResource(R.drawable.ic_chat_check_read)

                containerView.findViewById<CardView>(R.id.cardMe)
                    .setCardBackgroundColor(Color.parseColor("#004387"))

                // With no message the let yields null, and the TextView shows it blank.
                containerView.findViewById<TextView>(R.id.tvDiffMe).text =
                    data.message?.let { it.createdAt.getTimeAgo() }
                containerView.findViewById<TextView>(R.id.tvDiffMe)
                    .setTextColor(Color.parseColor("#a8a8a8"))
            }

            if(data.status == "send"){
                containerView.findViewById<ImageView>(R.id.ivStatusMe).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(R.id.ivStatusMe)
                    .setImageResource(R.drawable.ic_chat_check_send)

                containerView.findViewById<CardView>(R.id.cardMe)
                    .setCardBackgroundColor(Color.parseColor("#004387"))

                containerView.findViewById<TextView>(R.id.tvDiffMe).text =
                    data.message?.let { it.createdAt.getTimeAgo() }
                containerView.findViewById<TextView>(R.id.tvDiffMe)
                    .setTextColor(Color.parseColor("#a8a8a8"))
            }

            if(data.status == "sending"){
                // While sending, the status icon is hidden and the time line shows fixed text
                // instead of the message age.
                containerView.findViewById<ImageView>(R.id.ivStatusMe).visibility = View.GONE
                containerView.findViewById<CardView>(R.id.cardMe)
                    .setCardBackgroundColor(Color.parseColor("#7292b2"))
                containerView.findViewById<TextView>(R.id.tvDiffMe).text = "a moment ago"
                containerView.findViewById<TextView>(R.id.tvDiffMe)
                    .setTextColor(Color.parseColor("#a8a8a8"))
            }

            if(data.status == "not_send"){
                containerView.findViewById<ImageView>(R.id.ivStatusMe).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(R.id.ivStatusMe)
                    .setImageResource(R.drawable.ic_chat_refresh_notsend)

                containerView.findViewById<CardView>(R.id.cardMe)
                    .setCardBackgroundColor(Color.parseColor("#e05050"))
                // The failure label uses the same red as the failed card background.
                containerView.findViewById<TextView>(R.id.tvDiffMe).text = "Gagal Dikirim"
                containerView.findViewById<TextView>(R.id.tvDiffMe)
                    .setTextColor(Color.parseColor("#e05050"))
            }

            containerView.findViewById<TextView>(R.id.tvTextMe).text = data.text


            // The listener is set again on each bind so that a recycled row reports the model it
            // currently shows.
            containerView.setOnClickListener { onClick(data) }
        }

    }

    class IsOpHolder(override val containerView: View, val onClick: (ChatModel) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(data: ChatModel){
            // Opposite rows ignore status and show only text and message age.
            containerView.findViewById<TextView>(R.id.tvTextOp).text = data.text
            containerView.findViewById<TextView>(R.id.tvDiffOp).text =
                data.message?.let { it.createdAt.getTimeAgo() }
            containerView.setOnClickListener { onClick(data) }
        }
    }
}
