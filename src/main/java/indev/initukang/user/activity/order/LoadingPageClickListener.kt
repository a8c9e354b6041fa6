package indev.initukang.user.activity.order

import android.view.View

/**
 * Its click handler does nothing, so clicks on views it is set on have no effect.
 */
internal object LoadingPageClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
