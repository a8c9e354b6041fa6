/*
 * Closes the unprocessed-request alert held by the callback's activity when clicked, and does
 * nothing if no alert is stored.
 */
package indev.initukang.user.activity.order

import android.view.View

internal class SearchHargaDismissListener(
    private val callback: SearchHargaErrorCallback): View.OnClickListener {

    override fun onClick(v: View?) {
        callback.activity.alertUnprocessed?.dismiss()
    }

}
