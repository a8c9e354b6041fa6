/*
 * Shows an order's activities as a vertical timeline inside each order row. setData replaces the
 * list, and getItemViewType classifies each position by where it sits in that list. The type is
 * passed to the ViewHolder, which sets the line shape once when it is created. onBindViewHolder
 * writes the description and gives position 0 the green active marker and dark text, and every
 * other position the inactive marker and grey text.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;

import indev.initukang.user.R;
import indev.initukang.user.fragment.order.ModelActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderTimelineAdapter extends RecyclerView.Adapter<OrderTimelineAdapter.ViewHolder> {

    private Context context;
    private List<ModelActivity> modelActivities;

    public OrderTimelineAdapter(Context context) {
        this.context = context;
        this.modelActivities = new ArrayList<>();
    }

    /**
     * Clears the held list before copying, so repeated calls from a reused order row never pile up
     * items.
     */
    public void setData(List<ModelActivity> modelActivities) {
        this.modelActivities.clear();
        // An order without activities shows an empty timeline.
        if (modelActivities != null) this.modelActivities.addAll(modelActivities);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderTimelineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.row_order_timeline, viewGroup, false);
        // The view type i comes from getItemViewType, so rows with different line shapes are never
        // recycled into each other.
        return new ViewHolder(v, i);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderTimelineAdapter.ViewHolder holder, int position) {
        final ModelActivity modelActivity = modelActivities.get(position);

        holder.tvAktivitas.setText(modelActivity.getDescription());

        // Only the first item is styled as current. With three activities, item 0 is dark with the
        // green marker and items 1 and 2 are grey.
        if(position == 0) {
            holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_survey_recent_active_green));
            holder.tvAktivitas.setTextColor(Color.parseColor("#434343"));
        } else {
            holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_survey_recent_activenot));
            holder.tvAktivitas.setTextColor(Color.parseColor("#a8a8a8"));
        }

    }

    // The view type tells the timeline whether the item is first, middle or last
    @Override
    public int getItemViewType(int position) {
        // Computed from the current count, so adding or removing activities can change the type of
        // the same position.
        return TimelineView.getTimeLineViewType(position,getItemCount());
    }

    @Override
    public int getItemCount() {
        return modelActivities.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TimelineView timeline;
        private TextView tvAktivitas;

        ViewHolder(View itemView, int viewType) {
            super(itemView.getRootView());
            timeline = itemView.findViewById(R.id.timeline);
            tvAktivitas = itemView.findViewById(R.id.tvAktivitas);

            // The line shape is set only here, once per holder, which is why it has to be carried
            // in the view type rather than decided in onBindViewHolder.
            timeline.initLine(viewType);
        }
    }

}
