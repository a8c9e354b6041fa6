/*
 * On click, asks for media permission with a callback that carries the activity and the item
 * position, then dismisses the alert.
 */
package indev.initukang.user.activity.order

import android.view.View

import androidx.appcompat.app.AlertDialog

import indev.initukang.user.utils.Function

internal class ConfirmAksiChangeListener(private val activity: OrderPrepareActivity,
                                         private val position: Int,
                                         private val alert: AlertDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        Function.getMediaPermission(activity,
            ConfirmAksiPermissionCallback(activity, position))

        // This runs as soon as the permission request call returns, whatever the user later
        // decides.
        alert.dismiss()
    }
}
