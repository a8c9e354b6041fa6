package indev.initukang.user.activity.order

import android.view.View

/**
 * Its click handler does nothing, so clicks it receives have no effect.
 */
internal object PaymentCcClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
