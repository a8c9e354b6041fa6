/*
 * Dismisses the given alert dialog when its attached view is clicked, and does nothing else.
 */
package indev.initukang.user.activity.order

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class ConfirmAksiCancelListener(private val alert: AlertDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        alert.dismiss()
    }

}
