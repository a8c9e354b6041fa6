/*
 * On click, requests media permission and continues in ImagePickPermissionCallback, but only when
 * the activity's picture adapter reports checkPenuh as false.
 */
package indev.initukang.user.activity.order

import android.view.View

import indev.initukang.user.utils.Function

internal class ImagePickClickListener(private val activity: OrderPrepareActivity):
    View.OnClickListener {

    override fun onClick(v: View?) {
        // A null adapter makes this comparison false, so clicks are ignored until the adapter
        // exists.
        if (activity.pickPictureAdapter?.checkPenuh() == false) {
            Function.getMediaPermission(activity, ImagePickPermissionCallback(activity))
        }
    }

}
