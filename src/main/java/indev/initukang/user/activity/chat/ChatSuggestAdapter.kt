/*
 * Shows a list of ChatSuggestModel texts in a RecyclerView and hands the tapped item to the
 * onClick callback. Each row inflates row_chat_category and writes its text into tvTitle. setDatas
 * replaces the whole list and redraws every row.
 */
package indev.initukang.user.activity.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import indev.initukang.user.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.row_chat_category.view.tvTitle

/**
 * The data list is the backing list itself, so setDatas changes the caller's list in place.
 */
class ChatSuggestAdapter(val data: MutableList<ChatSuggestModel>, private val onClick: (ChatSuggestModel) -> Unit)
    : RecyclerView.Adapter<ChatSuggestAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat_category, parent, false), onClick)
    }

    fun setDatas(data: MutableList<ChatSuggestModel>){
        // Clears before adding, so passing this.data itself would leave the list empty.
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    class ViewHolder(override val containerView: View, val onClick: (ChatSuggestModel) -> Unit): RecyclerView.ViewHolder(containerView), LayoutContainer{

        fun bindData(data: ChatSuggestModel){
            containerView.tvTitle.setText(data.text)
            // The listener is set again on each bind, so a recycled row reports the item it now
            // shows.
            containerView.setOnClickListener {
                onClick.invoke(data)
            }
        }
    }
}
