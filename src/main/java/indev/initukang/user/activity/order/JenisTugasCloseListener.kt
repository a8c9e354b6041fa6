/*
 * Close handler for a search view that returns false, so the view's default close behaviour still
 * runs.
 */
package indev.initukang.user.activity.order

import androidx.appcompat.widget.SearchView

internal object JenisTugasCloseListener: SearchView.OnCloseListener {

    override fun onClose(): Boolean {
        return false
    }

}
