package indev.initukang.user.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import indev.initukang.user.Driver;
import indev.initukang.user.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Small steps shared by the browse and address tests (issues 4 and 6). */
final class BrowseSupport {

    private BrowseSupport() {
    }

    /** Taps the label on the current screen without following what it starts; returns that intent. */
    static Intent tapAndPeek(Driver driver, String label) throws Exception {
        View target = driver.find(label);
        assertNotNull("nothing labelled '" + label + "' on " + driver.describe(), target);
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        Driver.idle();
        return shadowOf(driver.current()).getNextStartedActivity();
    }

    /** Picks the row with the label in the list of the open picker dialog (dialog_spinner). */
    static void pickInDialog(Driver driver, String label) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listItems);
        pickInList(list, label);
        driver.settle();
    }

    /** Picks the row of an AdapterView list whose texts hold the label, as a tap on that row does. */
    static void pickInList(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holds(row, label)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no row '" + label + "'");
    }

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

    private static boolean holds(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (holds(g.getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
