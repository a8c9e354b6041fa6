/*
 * Shows a strip of notification category chips, of which at most one is marked selected. setData
 * replaces the held categories, and setActive clears every select flag and then sets the chosen
 * one. onBindViewHolder draws the selected chip with a blue background and dark blue text and
 * every other chip in grey. A tap reports the position and category to the callback but changes no
 * flag by itself, so the highlight moves only when setActive is called.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.activity.notification.ModelNotificationKategori;

import java.util.ArrayList;
import java.util.List;

public class NotificationKategoriAdapter extends RecyclerView.Adapter<NotificationKategoriAdapter.ViewHolder> {

    public interface NotificationKategoriKlikCallback {
        void execute(int pos, ModelNotificationKategori modelOrderKategori);
    }

    private Context context;
    /**
     * Filled only through setData, which copies the given items into this list.
     */
    private List<ModelNotificationKategori> modelNotificationKategoris;
    private NotificationKategoriKlikCallback notificationKategoriKlikCallback;

    public NotificationKategoriAdapter(Context context, NotificationKategoriKlikCallback notificationKategoriKlikCallback) {
        this.context = context;
        this.modelNotificationKategoris = new ArrayList<>();
        this.notificationKategoriKlikCallback = notificationKategoriKlikCallback;
    }

    /**
     * Replaces all held items with the given ones and redraws the strip.
     */
    public void setData(List<ModelNotificationKategori> modelNotificationKategoris) {
        this.modelNotificationKategoris.clear();
        this.modelNotificationKategoris.addAll(modelNotificationKategoris);
        notifyDataSetChanged();
    }

    /**
     * Clears every flag first, so at most one chip stays selected. For example, setActive(2) on
     * four chips leaves only the third chip selected. An index outside 0..size-1 makes get throw
     * after the flags have already been cleared.
     */
    public void setActive(int i) {
        for (int x=0; x<modelNotificationKategoris.size(); x++) {
            modelNotificationKategoris.get(x).setSelect(false);
        }
        modelNotificationKategoris.get(i).setSelect(true);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NotificationKategoriAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.row_notifications_kategori, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationKategoriAdapter.ViewHolder holder, int position) {
        final ModelNotificationKategori modelNotificationKategori = modelNotificationKategoris.get(position);

        // Each branch sets both the background and the text colour, so a recycled chip never keeps
        // the look of the other state.
        if(modelNotificationKategori.isSelect()) {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_softblue_small_background));
            holder.tvCaption.setTextColor(ContextCompat.getColor(context, R.color.darkish_blue));
        } else {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_gray_small_background));
            holder.tvCaption.setTextColor(ContextCompat.getColor(context, R.color.drakish_gray));
        }

        // The caption text is set on every bind, regardless of the selection state.
        holder.tvCaption.setText(modelNotificationKategori.getCaption());

    }

    @Override
    public int getItemCount() {
        return modelNotificationKategoris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCaption;
        private LinearLayout layCaption;

        ViewHolder(View itemView) {
            super(itemView.getRootView());
            tvCaption = itemView.findViewById(R.id.tvCaption);
            layCaption = itemView.findViewById(R.id.layCaption);

            layCaption.setOnClickListener((v) -> {
                // no position while the strip is being rebuilt: the tap is dropped
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                notificationKategoriKlikCallback.execute(getAdapterPosition(), modelNotificationKategoris.get(getAdapterPosition()));
            });
        }
    }

}
