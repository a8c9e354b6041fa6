/*
 * getCount, getItem and getView all read the shared items list. Both filter and the Filter from
 * getFilter rewrite that list from allItems, the snapshot taken at construction. Both use match, a
 * case-insensitive substring test on each item's name. Items the caller adds to its list after
 * construction are not in the snapshot, so the next filter drops them. The platform Filter runs
 * performFiltering on a worker thread, while publishResults changes items on the UI thread.
 */
package indev.initukang.user.library.spinnerdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter of the picker dialog. Filtering narrows the very list the caller passed in (a full
 * copy is kept here), because the callers' item-click handlers read that list by position.
 */
public class SpinnerDialogAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final ArrayList<ModelSpinnerDialog> items;
    private final List<ModelSpinnerDialog> allItems;

    public SpinnerDialogAdapter(Context context, ArrayList<ModelSpinnerDialog> items) {
        this.context = context;
        this.items = items;
        // This copy is taken once and is the source of every later filter result.
        this.allItems = new ArrayList<>(items);
    }

    /**
     * Keeps the items whose name contains the query, ignoring case. "" shows every item again.
     */
    public void filter(String query) {
        // Clearing and refilling, rather than replacing, keeps the same list object the caller
        // holds.
        items.clear();
        items.addAll(match(query));
        notifyDataSetChanged();
    }

    private List<ModelSpinnerDialog> match(CharSequence query) {
        // A null query counts as empty, so every item matches. Example: "Jak" becomes "jak", which
        // matches "Jakarta" but not "Bandung".
        String q = query == null ? "" : query.toString().toLowerCase(Locale.getDefault());
        List<ModelSpinnerDialog> out = new ArrayList<>();
        for (ModelSpinnerDialog item : allItems) {
            // Each item's name must be non-null here.
            if (q.isEmpty() || item.getName().toLowerCase(Locale.getDefault()).contains(q)) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * The same filter for ListView's own text filter (setFilterText / clearTextFilter).
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<ModelSpinnerDialog> found = match(constraint);
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items.clear();
                items.addAll((List<ModelSpinnerDialog>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ModelSpinnerDialog getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so they change after each filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given. New rows use the platform's one-line layout and its
        // text1 view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).getName());
        return view;
    }
}
