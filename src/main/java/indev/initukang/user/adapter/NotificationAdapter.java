/*
 * Shows notifications in a RecyclerView and keeps track of which ones are read. Callers fill one
 * internal list through clearData, addData or setData, and each of these redraws every row.
 * setAllRead and setRead change the read flag on the models held in that list, while hasUnread and
 * idsToArray read the same list back. onBindViewHolder turns one model into a row with a picture,
 * a category icon chosen by page, a formatted date, the texts and a background that marks unread
 * items. A tap on a row passes its adapter position and its model to the callback given at
 * construction.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import indev.initukang.user.R;
import indev.initukang.user.activity.notification.ModelNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public interface NotificationKlikCallback {
        void execute(int pos, ModelNotification modelNotification);
    }

    private Context context;
    /**
     * The only list the adapter reads from. It is created empty and only its contents are
     * replaced, so a caller's list object is never kept.
     */
    private List<ModelNotification> modelNotifications;
    private NotificationKlikCallback notificationKlikCallback;

    public NotificationAdapter(Context context, NotificationKlikCallback notificationKlikCallback) {
        this.context = context;
        this.modelNotifications = new ArrayList<>();
        this.notificationKlikCallback = notificationKlikCallback;
    }

    public void clearData() {
        this.modelNotifications.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items, so a second page of 10 after a first page of 10 gives 20
     * rows. Nothing checks for duplicates.
     */
    public void addData(List<ModelNotification> modelNotifications) {
        this.modelNotifications.addAll(modelNotifications);
        notifyDataSetChanged();
    }

    public void setData(List<ModelNotification> modelNotifications) {
        this.modelNotifications.clear();
        this.modelNotifications.addAll(modelNotifications);
        notifyDataSetChanged();
    }

    /**
     * Sets the read flag on every held model in place, then redraws so each row switches to the
     * white background.
     */
    public void setAllRead() {
        for (int x=0; x<modelNotifications.size(); x++) {
            modelNotifications.get(x).setReaded(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks one model read. The position must be within 0..size-1, or List.get throws.
     */
    public void setRead(int position) {
            modelNotifications.get(position).setReaded(true);
        notifyDataSetChanged();
    }

    /**
     * Returns the ids in list order: models with ids 7, 3 and 9 give {7, 3, 9}, and an empty list
     * gives an empty array.
     */
    public int[] idsToArray() {
        int[] out = new int[modelNotifications.size()];
        for(int x=0; x<modelNotifications.size(); x++ ) {
            out[x] = modelNotifications.get(x).getId();
        }
        return out;
    }

    /**
     * True when at least one model is unread, and false for an empty list. The loop does not stop
     * at the first hit, so it always scans the whole list.
     */
    public boolean hasUnread() {
        boolean out = false;
        for (int x=0; x<modelNotifications.size(); x++) {
            if(!modelNotifications.get(x).isReaded()) {
                out = true;
            }
        }
        return out;
    }

    @NonNull
    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row to the parent
        // itself.
        View v = LayoutInflater.from(this.context).inflate(R.layout.row_notifications, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.ViewHolder holder, int position) {
        final ModelNotification modelNotification = modelNotifications.get(position);

        // With an image, Glide loads its md variant, skips the memory cache and shows the
        // placeholder while loading.
        if(modelNotification.getImage() != null) {
            Glide.with(context)
                    .load(modelNotification.getImage().getMd())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.placeholder_image)
                    .into(holder.ivNotification);
        } else {
            // a recycled row drops the picture of the notification it showed before
            Glide.with(context).clear(holder.ivNotification);
            holder.ivNotification.setImageDrawable(null);
        }

        // The page string picks the icon: post, order, inbox and voucher each map to their own
        // drawable. The same string is also shown as the category text below.
        switch (modelNotification.getPage()) {
            case "post":
                holder.ivKategori.setImageResource(R.drawable.ic_notification_kat1);
                break;
            case "order":
                holder.ivKategori.setImageResource(R.drawable.ic_notification_kat2);
                break;
            case "inbox":
                holder.ivKategori.setImageResource(R.drawable.ic_notification_kat3);
                break;
            case "voucher":
                holder.ivKategori.setImageResource(R.drawable.ic_notification_kat4);
                break;
        }

        // The date text comes from setTanggal, which reformats the raw datetime string.
        setTanggal(holder.tvTanggal, modelNotification.getDatetime());
        holder.tvKategori.setText(modelNotification.getPage());
        holder.tvTitle.setText(modelNotification.getName());
        holder.tvDeskripsi.setText(modelNotification.getDescription());

        // Read rows get a white background and unread rows a light blue one. setAllRead and
        // setRead change this by flipping the flag and redrawing.
        if(modelNotification.isReaded()) {
            holder.layNotification.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.layNotification.setBackgroundColor(Color.parseColor("#f2f9ff"));
        }

    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss pattern and writes day, full month name and year in
     * the device locale. Text that does not parse clears the field.
     */
    private void setTanggal(TextView tvTanggal, String strDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = format.parse(strDate);
            if (date != null) {
                tvTanggal.setText(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date));
            }
        } catch (ParseException e) {
            tvTanggal.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return modelNotifications.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivKategori, ivNotification;
        private TextView tvKategori, tvTitle, tvDeskripsi, tvTanggal;
        private ConstraintLayout layNotification;

        /**
         * Looks up each child view once per row and wires the row click. The callback gets the
         * position at click time, which can differ from the position bound earlier if the list has
         * changed since.
         */
        ViewHolder(View itemView) {
            super(itemView.getRootView());
            layNotification = itemView.findViewById(R.id.layNotification);
            ivKategori = itemView.findViewById(R.id.ivKategori);
            ivNotification = itemView.findViewById(R.id.ivNotification);
            tvTanggal = itemView.findViewById(R.id.tvTanggal);
            tvKategori = itemView.findViewById(R.id.tvKategori);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDeskripsi = itemView.findViewById(R.id.tvDeskripsi);

            layNotification.setOnClickListener((v) -> {
                notificationKlikCallback.execute(getAdapterPosition(), modelNotifications.get(getAdapterPosition()));
            });
        }
    }

}
