/*
 * Shows a list of VoucherModel rows in a RecyclerView, backed by a mutable list the caller passes
 * in and keeps. setDatas replaces, addDatas appends and clearData empties that list, and each of
 * them redraws all rows. Each ViewHolder binds an image, name and count badge, plus an expiry line
 * whose text, colour and clock icon depend on whole days left. Tapping a row passes the voucher it
 * shows to onClick.
 */
package indev.initukang.user.activity.voucher

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import indev.initukang.user.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer

/**
 * data is the caller's own list, not a copy, so the methods below change it in place.
 */
class VoucherAdapter(val data: MutableList<VoucherModel>, private val onClick: (VoucherModel) -> Unit) : RecyclerView.Adapter<VoucherAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_voucher, parent, false), onClick)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDatas(data: List<VoucherModel>) {
        // The list's contents are replaced rather than the list itself, since data is a val that
        // the caller may also hold.
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun addDatas(data: List<VoucherModel>) {
        this.data.addAll(data)
        // Appending still redraws every row, not only the new ones.
        notifyDataSetChanged()
    }

    fun clearData() {
        this.data.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(override val containerView: View, val onClick: (VoucherModel) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        @SuppressLint("SetTextI18n", "SimpleDateFormat")
        fun bindData(data: VoucherModel) {
            Glide.with(containerView)
                .load(data.image)
                .skipMemoryCache(true)
                .placeholder(R.drawable.placeholder_image)
                .into(containerView.findViewById<ImageView>(R.id.ivCoupon))

            containerView.findViewById<TextView>(R.id.tvTitle).text = data.name
            containerView.findViewById<TextView>(R.id.tvCount).text = data.total.toString() + "X"

            // A total of zero or below hides the badge; a total of 3 shows "3X".
            if (data.total <= 0) containerView.findViewById<FrameLayout>(R.id.layCount).visibility = View.GONE else containerView.findViewById<FrameLayout>(R.id.layCount).visibility = View.VISIBLE

            val date1 = Calendar.getInstance().time
            // expired_at must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
            // zone.
            val date2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data.expired_at)
            val diff: Long = date2!!.time - date1.time
            // Whole days left until the voucher expires
            val days: Long = diff / (1000L * 60 * 60 * 24)

            // For example, 3 days left shows the grey end date without the clock, 2 days shows the
            // red countdown, and 0 or less shows the red ended text.
            if (days > 2) {
                val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
                containerView.findViewById<TextView>(R.id.tvExpired).text = "Berlaku hingga " + dateFormat.format(date2)
                containerView.findViewById<ImageView>(R.id.ivClock).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tvExpired).setTextColor(Color.parseColor("#a8a8a8"))
            } else {
                if (days <= 0) {
                    containerView.findViewById<TextView>(R.id.tvExpired).text = "Voucher sudah berakhir"
                } else {
                    containerView.findViewById<TextView>(R.id.tvExpired).text = "Berakhir " + days + " hari lagi"
                }
                containerView.findViewById<ImageView>(R.id.ivClock).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tvExpired).setTextColor(Color.parseColor("#af0f0f"))
            }

            // Each bind replaces the listener, so a recycled row reports the voucher it now shows.
            containerView.setOnClickListener {
                onClick(data)
            }
        }
    }
}
