/*
 * Binds reward entries to row_reward rows. The adapter owns one mutable list that setDatas
 * replaces, clearData empties and addDatas extends, each followed by a full notifyDataSetChanged.
 * The same list is handed to every ViewHolder so that clicks read the current item. bindData picks
 * an icon by type and point value and formats the points and date.
 */
package indev.initukang.user.activity.reward

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import indev.initukang.user.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.row_reward.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class RewardAdapter(val data : MutableList<RewardModel>, private val onClick: (RewardModel) -> Unit)
    : RecyclerView.Adapter<RewardAdapter.ViewHolder>(){
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_reward, parent, false), data, onClick)
    }
    /**
     * Copies the given items into the existing list rather than swapping the reference, which
     * keeps the list held by ViewHolders current.
     */
    fun setDatas(_data : MutableList<RewardModel>){
        data.clear()
        data.addAll(_data)
        notifyDataSetChanged()
    }
    fun clearData(){
        data.clear()
        notifyDataSetChanged()
    }
    fun addDatas(_data : MutableList<RewardModel>){
        data.addAll(_data)
        notifyDataSetChanged()
    }
    class ViewHolder(override val containerView: View,data : MutableList<RewardModel>, onClick: (RewardModel) -> Unit)
        : RecyclerView.ViewHolder(containerView), LayoutContainer{
        init {
            containerView.setOnClickListener{
                // The click resolves the row's current adapterPosition against the shared list,
                // not the item it was bound with; a row with no position (being refreshed) is
                // ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) onClick(data[adapterPosition])
            }
        }
        fun bindData(data: RewardModel) {
            val poin = data.value.toDouble().toInt()
            if(data.type == "income"){
                if(poin >= 5000){
                    containerView.ivReward.setImageResource(R.drawable.ic_reward_500)
                } else if(poin in 3000..4999){
                    containerView.ivReward.setImageResource(R.drawable.ic_reward_400)
                } else {
                    containerView.ivReward.setImageResource(R.drawable.ic_reward_200)
                }
            } else {
                // Any type other than income gets the minus icon, whatever its value.
                containerView.ivReward.setImageResource(R.drawable.ic_reward_minus)
            }
            // Grouping separators become dots, so with comma grouping 12345 shows as 12.345 Poin.
            containerView.tvPoinSaya.text = "${String.format("%,d", poin).replace(',','.')} Poin"
            try {
                // parse reads only from the start of the text, so trailing time text is ignored;
                // unparseable text leaves the date blank.
                val inFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.created_at)
                inFormat?.let {
                    val outFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                    containerView.tvTanggal.text = outFormat.format(it)
                }
            } catch (e : ParseException){
                containerView.tvTanggal.text = ""
            }
            containerView.tvDescription.text = data.description
        }

    }
}
