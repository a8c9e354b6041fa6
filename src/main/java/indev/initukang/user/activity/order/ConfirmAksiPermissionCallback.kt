/*
 * When media permission is granted, marks the activity's pick-status views as a change of the
 * image at the given position, then builds an image picker dialog and shows it. When permission is
 * denied, nothing happens.
 */
package indev.initukang.user.activity.order

import android.widget.TextView

import com.aksamedia.pickimage.bundle.PickSetup
import com.aksamedia.pickimage.dialog.PickImageDialog

import indev.initukang.user.R
import indev.initukang.user.utils.Function

internal class ConfirmAksiPermissionCallback(private val activity: OrderPrepareActivity,
                                             private val position: Int): Function.BooleanCallback {
    override fun execute(isGranted: Boolean) {
        if (isGranted) {
            activity.findViewById<TextView>(R.id.tvStatusPick).text = "change"
            activity.findViewById<TextView>(R.id.tvPositionPick).text = position.toString()

            val setup = PickSetup(false)
            // The activity's customize gets the setup before the dialog is built, so its settings
            // apply to this picker.
            activity.customize(setup)

            activity.imagePicker1 = PickImageDialog.build(setup)
            activity.imagePicker1?.show(activity)
        }
    }

}
