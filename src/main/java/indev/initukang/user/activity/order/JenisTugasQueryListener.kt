/*
 * Filters the list's SpinnerDialogAdapter as the search text changes, and drops focus from the
 * search view on submit. Both handlers return false, which leaves default handling to the search
 * view.
 */
package indev.initukang.user.activity.order

import android.text.TextUtils
import android.widget.ListView

import androidx.appcompat.widget.SearchView

import indev.initukang.user.library.spinnerdialog.SpinnerDialogAdapter

class JenisTugasQueryListener(private val searchView: SearchView,
                              private val listView: ListView): SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String): Boolean {
        searchView.clearFocus()
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Empty text filters with an empty string. The list's adapter must be a
        // SpinnerDialogAdapter, or the cast fails.
        if (TextUtils.isEmpty(newText)) {
            (listView.adapter as SpinnerDialogAdapter).filter("")
        } else {
            (listView.adapter as SpinnerDialogAdapter).filter(newText)
        }

        return false
    }

}
