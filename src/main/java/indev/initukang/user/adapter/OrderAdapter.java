/*
 * Shows the user's orders as rows, each row holding its own nested timeline of activities. The
 * held list is filled through clearData, addData or setData, and getData and getModelOrders hand
 * out that same live list. onBindViewHolder fills the service and artisan pictures, the texts, a
 * schedule that depends on the progress status and a coloured status dot, then pushes the order's
 * activities into the row's timeline adapter. Each ViewHolder builds its timeline adapter once and
 * reuses it on every rebind. A click on the row or on its timeline passes the order to the
 * callback.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import indev.initukang.user.R;
import indev.initukang.user.fragment.order.ModelArtisan;
import indev.initukang.user.fragment.order.ModelOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    public interface OrderKlikCallback {
        void execute(ModelOrder modelOrder);
    }

    private Context context;
    private List<ModelOrder> modelOrders;
    private OrderKlikCallback orderKlikCallback;

    /**
     * Returns the held list itself, not a copy. A change a caller makes to it shows in the rows
     * only after a notify call.
     */
    public List<ModelOrder> getData() {
        return modelOrders;
    }

    public OrderAdapter(Context context, OrderKlikCallback orderKlikCallback) {
        this.context = context;
        this.modelOrders = new ArrayList<>();
        this.orderKlikCallback = orderKlikCallback;
    }

    public void clearData() {
        this.modelOrders.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list, for example the next page of results. Duplicates are not removed.
     */
    public void addData(List<ModelOrder> modelOrders) {
        this.modelOrders.addAll(modelOrders);
        notifyDataSetChanged();
    }

    public void setData(List<ModelOrder> modelOrders) {
        this.modelOrders.clear();
        this.modelOrders.addAll(modelOrders);
        notifyDataSetChanged();
    }

    public List<ModelOrder> getModelOrders() {
        return modelOrders;
    }

    @NonNull
    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.row_order, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.ViewHolder holder, int position) {
        final ModelOrder modelOrder = modelOrders.get(position);
        // Reuses the timeline adapter set up in the ViewHolder. Its setData replaces all items, so
        // a recycled row does not show another order's activities.
        OrderTimelineAdapter orderTimelineAdapter = (OrderTimelineAdapter) holder.recyclerTimeline.getAdapter();

        if(orderTimelineAdapter != null) {
            orderTimelineAdapter.setData(modelOrder.getActivities());
        }

        // Without a service image the placeholder is set directly. With one, Glide loads it,
        // bypassing the memory cache.
        if(modelOrder.getService().getImage() == null) {
            holder.ivServiceKategori.setImageResource(R.drawable.placeholder_image);
        } else {
            Glide.with(context)
                    .load(modelOrder.getService().getImage())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.placeholder_image)
                    .into(holder.ivServiceKategori);
        }

        // An order without an artisan shows the user placeholder instead of a loaded picture.
        ModelArtisan modelArtisan = modelOrder.getArtisan();
        if(modelArtisan != null) {
            Glide.with(context)
                    .load(modelArtisan.getImage())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.placeholder_user)
                    .into(holder.ivArtisan);
        } else {
            holder.ivArtisan.setImageResource(R.drawable.placeholder_user);
        }

        holder.tvService.setText(modelOrder.getService().getName());
        holder.tvTask.setText(modelOrder.getTask());
        holder.tvInvoice.setText(modelOrder.getNumber());

        // Blank unless the progress status below fills them, so a recycled row shows no old date.
        holder.tvTanggal.setText("");
        holder.tvWaktu.setText("");

        // For job orders, tvTanggal shows the start date and tvWaktu the end date, both parsed
        // from yyyy-MM-dd text and shown as day plus short month. A start on day 3 and an end on
        // day 7 of one month show as 03 and 07, each followed by the month abbreviation.
        if(modelOrder.getProgress_status().equals("job")) {
            try {
                SimpleDateFormat formatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date tglMulai = formatInput.parse(modelOrder.getSchedule().getStart_date());
                SimpleDateFormat formatTanggalMulai = new SimpleDateFormat("dd MMM", Locale.getDefault());
                String dateStringMulai = formatTanggalMulai.format(tglMulai);
                holder.tvTanggal.setText(dateStringMulai);

                Date tglAkhir = formatInput.parse(modelOrder.getSchedule().getEnd_date());
                SimpleDateFormat formatTanggalAkhir = new SimpleDateFormat("dd MMM", Locale.getDefault());
                String dateStringAkhir = formatTanggalAkhir.format(tglAkhir);
                holder.tvWaktu.setText(dateStringAkhir);
            } catch (ParseException e) {
                // A parse failure is only logged, and any field not yet set stays blank.
                e.printStackTrace();
            }
        }

        // For survey orders, tvTanggal shows the start date and tvWaktu the time range. Times in
        // HH:mm:ss are cut to HH:mm, so a start of 08:00:00 and an end of 10:30:00 give 08:00 -
        // 10:30.
        if(modelOrder.getProgress_status().equals("survey")) {
            try {
                SimpleDateFormat formatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date tglMulai = formatInput.parse(modelOrder.getSchedule().getStart_date());
                SimpleDateFormat formatTanggalMulai = new SimpleDateFormat("dd MMM", Locale.getDefault());
                String dateStringMulai = formatTanggalMulai.format(tglMulai);
                holder.tvTanggal.setText(dateStringMulai);

                // If the start date parses but a time fails, tvTanggal keeps the date and tvWaktu
                // stays blank.
                SimpleDateFormat formatWaktu = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                Date tglWaktuMulai = formatWaktu.parse(modelOrder.getSchedule().getStart_time());
                Date tglWaktuAkhir = formatWaktu.parse(modelOrder.getSchedule().getEnd_time());
                dateStringMulai = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(tglWaktuMulai);
                String dateStringAkhir = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(tglWaktuAkhir);
                holder.tvWaktu.setText(dateStringMulai + " - " + dateStringAkhir);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Sets the dot colour from the status: orange for request, blue for progress, green for
        // done, and red for any other value.
        switch (modelOrder.getStatus()) {
            case "request":
                holder.viewDot.setImageDrawable(new ColorDrawable(Color.parseColor("#fea145")));
                break;
            case "progress":
                holder.viewDot.setImageDrawable(new ColorDrawable(Color.parseColor("#1976D2")));
                break;
            case "done":
                holder.viewDot.setImageDrawable(new ColorDrawable(Color.parseColor("#61bf3c")));
                break;
            default:
                holder.viewDot.setImageDrawable(new ColorDrawable(Color.parseColor("#E6364A")));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return modelOrders.size();
    }

    /**
     * One holder serves as the click listener for both the row and its nested timeline.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView recyclerTimeline;
        private TextView tvWaktu, tvTanggal, tvService, tvInvoice, tvTask;
        private CircleImageView ivServiceKategori, viewDot, ivArtisan;

        ViewHolder(View itemView) {
            super(itemView.getRootView());
            tvWaktu = itemView.findViewById(R.id.tvWaktu);
            tvTanggal = itemView.findViewById(R.id.tvTanggal);
            tvInvoice = itemView.findViewById(R.id.tvInvoice);
            tvService = itemView.findViewById(R.id.tvService);
            tvTask = itemView.findViewById(R.id.tvTask);
            ivServiceKategori = itemView.findViewById(R.id.ivServiceKategori);
            viewDot = itemView.findViewById(R.id.viewDot);
            ivArtisan = itemView.findViewById(R.id.ivArtisan);

            recyclerTimeline = itemView.findViewById(R.id.recyclerTimeline);
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer list. The fixed size flag tells it that item changes do not alter its own
            // size.
            recyclerTimeline.setNestedScrollingEnabled(false);
            recyclerTimeline.setHasFixedSize(true);
            LinearLayoutManager layTimeLine = new LinearLayoutManager(context);
            layTimeLine.setOrientation(RecyclerView.VERTICAL);
            recyclerTimeline.setLayoutManager(layTimeLine);
            // Each holder gets its own timeline adapter, created once here and refilled in
            // onBindViewHolder.
            recyclerTimeline.setAdapter(new OrderTimelineAdapter(context));

            itemView.setOnClickListener(this);
            // The timeline gets the same listener, and hands its touches to the row (a RecyclerView
            // performs no click of its own), so a click on it also opens the order.
            recyclerTimeline.setOnClickListener(this);
            recyclerTimeline.setOnTouchListener((v, event) -> itemView.onTouchEvent(event));
        }

        @Override
        public void onClick(View v) {
            // Looks up the order by the adapter position at the moment of the click.
            orderKlikCallback.execute(modelOrders.get(getAdapterPosition()));
        }
    }

}
