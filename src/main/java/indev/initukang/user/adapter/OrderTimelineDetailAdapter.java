/*
 * Shows an order's progress as a vertical timeline, one row per ModelOrderDetailTimeline. Each
 * row's view type comes from the timeline library, based on the row's position and the row count.
 * The type is handed to the holder so it draws the connecting line for that slot. Binding then
 * picks the marker and text colour from the entry's active flag and fills in the name and time.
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
import indev.initukang.user.activity.order.ModelOrderDetailTimeline;

import java.util.ArrayList;
import java.util.List;

public class OrderTimelineDetailAdapter extends RecyclerView.Adapter<OrderTimelineDetailAdapter.ViewHolder> {

    private Context context;

    private List<ModelOrderDetailTimeline> modelOrderDetailTimelines;

    public OrderTimelineDetailAdapter(Context context) {
        this.context = context;
        this.modelOrderDetailTimelines = new ArrayList<>();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter until setData is called again.
     */
    public void setData(List<ModelOrderDetailTimeline> modelOrderDetailTimelines) {
        this.modelOrderDetailTimelines.clear();
        this.modelOrderDetailTimelines.addAll(modelOrderDetailTimelines);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_orderdetail_timeline, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelOrderDetailTimeline modelOrderDetailTimeline = modelOrderDetailTimelines.get(position);

        // Active entries get the blue marker and darker text, and inactive ones the grey marker
        // and lighter text. Both branches set both values, so a recycled row never keeps the
        // previous entry's look.
        if (modelOrderDetailTimeline.isActive()) {
            holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_survey_recent_active_blue));
            holder.tvDeskripsi.setTextColor(Color.parseColor("#434343"));
        } else {
            holder.timeline.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_survey_recent_activenot));
            holder.tvDeskripsi.setTextColor(Color.parseColor("#a8a8a8"));
        }

        holder.tvDeskripsi.setText(modelOrderDetailTimeline.getName());
        holder.tvDateTime.setText(modelOrderDetailTimeline.getWaktu());
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and count, so a holder is only reused for rows in the
        // same timeline slot. Its line is drawn once, when the holder is created.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return modelOrderDetailTimelines.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TimelineView timeline;
        private TextView tvDeskripsi, tvDateTime;

        ViewHolder(View itemView, int viewType) {
            super(itemView.getRootView());
            timeline = itemView.findViewById(R.id.timeline);
            timeline.initLine(viewType);
            tvDeskripsi = itemView.findViewById(R.id.tvdeskripsi);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
        }
    }

}
