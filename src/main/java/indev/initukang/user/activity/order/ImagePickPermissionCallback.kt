/*
 * After media permission is granted, records an "add" action in the activity's pick-status views,
 * then builds an image picker from a setup the activity customizes and shows it. Denial does
 * nothing.
 */
package indev.initukang.user.activity.order

import android.widget.TextView

import com.aksamedia.pickimage.bundle.PickSetup
import com.aksamedia.pickimage.dialog.PickImageDialog

import indev.initukang.user.R
import indev.initukang.user.utils.Function

internal class ImagePickPermissionCallback(private val activity: OrderPrepareActivity):
    Function.BooleanCallback {

    override fun execute(isGranted: Boolean) {
        if (isGranted) {
            activity.findViewById<TextView>(R.id.tvStatusPick).text = "add"
            // Adds always write position 0, unlike the change path, which writes the chosen item's
            // position.
            activity.findViewById<TextView>(R.id.tvPositionPick).text = "0"

            val setup = PickSetup(false)
            activity.customize(setup)

            activity.imagePicker1 = PickImageDialog.build(setup)
            activity.imagePicker1?.show(activity)
        }
    }

}
