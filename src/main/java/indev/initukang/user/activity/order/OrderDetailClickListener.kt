package indev.initukang.user.activity.order

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.wang.avi.AVLoadingIndicatorView

import indev.initukang.user.R
import indev.initukang.user.activity.order.cancel.OrderCancelActivity
import indev.initukang.user.activity.order.job.JobDetailActivity

/**
 * One handler for the primary button, choosing its action by the label text, so changing that text
 * changes which action runs.
 */
class OrderDetailClickListener(private val activity: OrderDetailActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.findViewById<TextView>(R.id.tvPrimary).text.toString() == "Batalkan") {
            val intent = Intent(activity, OrderCancelActivity::class.java)
            intent.putExtra("orderId", activity.findViewById<TextView>(R.id.tvId).text.toString())
            // The cancel screen's result comes back under its request code.
            activity.startActivityForResult(intent, OrderCancelActivity.codeActivity)
        }

        if (activity.findViewById<TextView>(R.id.tvPrimary).text.toString() == "Ulasan") {
            activity.findViewById<TextView>(R.id.tvPrimary).visibility = View.GONE
            // The button is swapped for a spinner while the review loads, and both callbacks below
            // swap it back.
            activity.findViewById<AVLoadingIndicatorView>(R.id.aviLoadingPrimary).visibility = View.VISIBLE
            // These lambdas are the error and failure callbacks, and both still open
            // startEmptyActivity. A found review reaches the view through onShowReview instead.
            activity.orderDetailPresenter?.showReview(activity.findViewById<TextView>(R.id.tvId).text.toString(), { _, _ ->
                activity.findViewById<AVLoadingIndicatorView>(R.id.aviLoadingPrimary).visibility = View.GONE
                activity.findViewById<TextView>(R.id.tvPrimary).visibility = View.VISIBLE
                activity.startEmptyActivity()
            }, {
                activity.findViewById<AVLoadingIndicatorView>(R.id.aviLoadingPrimary).visibility = View.GONE
                activity.findViewById<TextView>(R.id.tvPrimary).visibility = View.VISIBLE
                activity.startEmptyActivity()
            })
        }

        if (activity.findViewById<TextView>(R.id.tvPrimary).text.toString() == "Pekerjaan") {
            val intent = Intent(activity, JobDetailActivity::class.java)
            // This screen reads the key "order_id", while the cancel screen gets "orderId".
            intent.putExtra("order_id", activity.findViewById<TextView>(R.id.tvId).text.toString())
            intent.putExtra("isRequest", true)
            activity.startActivity(intent)
        }

        if (activity.findViewById<TextView>(R.id.tvPrimary).text.toString() == "Bayar") {
            val behavior = activity.bottomSheetBehaviorPayment
            // Opens the payment sheet only if its behaviour exists and the sheet is not already
            // expanded.
            if (behavior != null && behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                activity.findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
