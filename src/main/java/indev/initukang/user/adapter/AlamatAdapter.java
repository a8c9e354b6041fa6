/*
 * Lists saved addresses as swipeable rows. Pulling a row reveals a delete area on its left edge.
 * Tapping the row content reports the address, and tapping the revealed area reports the row's
 * position and the address id as text. The adapter keeps its own list, which setData replaces and
 * delData shortens, and each change triggers a full rebind.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import indev.initukang.user.R;
import indev.initukang.user.activity.alamat.ModelAlamat;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AlamatAdapter extends RecyclerView.Adapter<AlamatAdapter.ViewHolder> {
    private Context context;
    /**
     * getModelAlamats returns this list itself, so changes made through that reference skip the
     * notify call.
     */
    private List<ModelAlamat> modelAlamats;
    private AlamatKlikCallback alamatKlikCallback;
    private AlamatHapusCallback alamatHapusCallback;

    public AlamatAdapter(Context context, AlamatKlikCallback alamatKlikCallback, AlamatHapusCallback alamatHapusCallback) {
        this.context = context;
        modelAlamats = new ArrayList<>();
        this.alamatKlikCallback = alamatKlikCallback;
        this.alamatHapusCallback = alamatHapusCallback;
    }

    public void setData(List<ModelAlamat> modelAlamats) {
        this.modelAlamats.clear();
        // Entries are copied into the adapter's own list, so the caller's list can be reused
        // afterwards.
        this.modelAlamats.addAll(modelAlamats);
        notifyDataSetChanged();
    }

    public void delData(int position) {
        this.modelAlamats.remove(position);
        // A full rebind is needed here, not just a removal notice, because the delete listener
        // holds the position captured at bind time; after index 2 is removed, the rows that were 3
        // and 4 must be rebound so they report 2 and 3.
        notifyDataSetChanged();
    }

    public List<ModelAlamat> getModelAlamats() {
        return modelAlamats;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_alamat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelAlamat modelAlamat = modelAlamats.get(position);

        // Set on every bind, so a recycled row is configured the same way as a fresh one.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.bottom_wrapper);

        holder.tvNamaAlamat.setText(modelAlamat.getName());
        holder.tvMarkerAlamat.setText(modelAlamat.getGmap_address());
        holder.tvAlamatLengkap.setText(modelAlamat.getAddress());
        // With rt 3 and rw 5 the line reads "RT/RW : 3/5".
        holder.tvRTRW.setText(MessageFormat.format("RT/RW : {0}/{1}", modelAlamat.getRt(), modelAlamat.getRw()));

        if (modelAlamat.isPrimary()) {
            holder.tvUtama.setVisibility(View.VISIBLE);
        } else {
            // GONE is set explicitly because a recycled row may still show the badge from a
            // primary address.
            holder.tvUtama.setVisibility(View.GONE);
        }

        holder.llContent.setOnClickListener(v -> alamatKlikCallback.execute(modelAlamat));

        holder.bottom_wrapper.setOnClickListener(v -> alamatHapusCallback.execute(position, String.valueOf(modelAlamat.getId())));
    }

    @Override
    public int getItemCount() {
        return modelAlamats.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;
        private SwipeLayout swipeLayout;
        private LinearLayout bottom_wrapper;
        private TextView tvNamaAlamat;
        private TextView tvMarkerAlamat;
        private TextView tvAlamatLengkap;
        private TextView tvRTRW;
        private TextView tvUtama;

        ViewHolder(@NonNull View itemView) {
            super(itemView.getRootView());
            // Replaces the adapter's context field with the context of the inflated row view.
            context = itemView.getContext();

            llContent = itemView.findViewById(R.id.llContent);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            bottom_wrapper = itemView.findViewById(R.id.bottom_wrapper);
            tvNamaAlamat = itemView.findViewById(R.id.tvNamaAlamat);
            tvMarkerAlamat = itemView.findViewById(R.id.tvMarkerAlamat);
            tvAlamatLengkap = itemView.findViewById(R.id.tvAlamatLengkap);
            tvRTRW = itemView.findViewById(R.id.tvRTRW);
            tvUtama = itemView.findViewById(R.id.tvUtama);
        }
    }

    public interface AlamatKlikCallback {
        void execute(ModelAlamat modelAlamat);
    }

    public interface AlamatHapusCallback {
        void execute(int position, String id);
    }
}
