/*
 * Shows category names as a row of captions, with the selected state kept on the models
 * themselves. setActive clears every flag, marks the matching name and returns its index. Binding
 * then picks the highlighted or the gray background from that flag. Taps report the model and its
 * current position.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategori.ModelKategori;

import java.util.ArrayList;
import java.util.List;

public class KategoriAdapter extends RecyclerView.Adapter<KategoriAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ModelKategori> modelKategoris;
    private KategoriKlikCallback kategoriKlikCallback;

    public KategoriAdapter(Context context, KategoriKlikCallback kategoriKlikCallback) {
        this.context = context;
        modelKategoris = new ArrayList<>();
        this.kategoriKlikCallback = kategoriKlikCallback;
    }

    public void setData(List<ModelKategori> modelKategoris) {
        this.modelKategoris.clear();
        this.modelKategoris.addAll(modelKategoris);
        notifyDataSetChanged();
    }

    /**
     * Works in two passes: the first clears every flag and the second sets it on each name equal
     * to active. With names A, B, C and active B, only B is selected and 1 is returned. With
     * active X nothing is selected and 0 is still returned, the same value as a match at index 0.
     * If a name appears twice, both are selected and the later index is returned.
     */
    public int setActive(String active) {
        int position = 0;
        for (int x = 0; x < modelKategoris.size(); x++) {
            modelKategoris.get(x).setSelected(false);
        }
        for (int z = 0; z < modelKategoris.size(); z++) {
            // Logs every comparison at error level, one entry per item.
            Log.e(modelKategoris.get(z).getName(), active);
            if (modelKategoris.get(z).getName().equals(active)) {
                modelKategoris.get(z).setSelected(true);
                position = z;
            }
        }
        notifyDataSetChanged();
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_kategori, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ModelKategori modelKategori = modelKategoris.get(position);
        // Both branches set a background, since a recycled caption may still carry another item's
        // highlight.
        if (modelKategori.isSelected()) {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_softblue_small_background));
        } else {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_gray_small_background));
        }

        holder.tvCaption.setText(modelKategori.getName());
    }

    @Override
    public int getItemCount() {
        return modelKategoris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCaption;
        private LinearLayout layCaption;

        ViewHolder(@NonNull View itemView) {
            super(itemView.getRootView());

            tvCaption = itemView.findViewById(R.id.tvCaption);
            layCaption = itemView.findViewById(R.id.layCaption);
            // The model and position are read at click time, not at bind time; a tap while the
            // strip is being rebuilt (no position) is dropped.
            layCaption.setOnClickListener(view1 -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) kategoriKlikCallback.execute(modelKategoris.get(getAdapterPosition()), getAdapterPosition());
            });
        }
    }

    public interface KategoriKlikCallback {
        void execute(ModelKategori modelKategori, int position);
    }
}
