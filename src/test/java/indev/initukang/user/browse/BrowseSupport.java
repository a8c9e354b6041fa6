/*
 * Helpers for the browse tests that work on views directly rather than through Driver's own taps.
 * One taps a label and returns the intent it would start without following it, one searches a view
 * tree for a list, and one checks a view's visibility.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import indev.initukang.user.Driver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Small steps shared by the browse and address tests. */
final class BrowseSupport {

    private BrowseSupport() {
    }

    /** Taps the label on the current screen without following what it starts; returns that intent. */
    static Intent tapAndPeek(Driver driver, String label) throws Exception {
        // Labels are often text views inside a clickable row, so the loop climbs to the nearest
        // clickable ancestor. It stops at the root, whose parent is not a View.
        View target = driver.find(label);
        assertNotNull("nothing labelled '" + label + "' on " + driver.describe(), target);
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        Driver.idle();
        // Returns null when the click started no activity.
        return shadowOf(driver.current()).getNextStartedActivity();
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null when the
     * tree holds none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shown(Activity activity, int id) {
        // Throws a NullPointerException if the layout has no view with this id.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
