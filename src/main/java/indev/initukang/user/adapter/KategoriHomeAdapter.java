/*
 * Shows subcategories as icon-and-name items, always ending with a local "Lainnya" entry that
 * setData appends. Items with an icon model load its md image through Glide. Items without one,
 * such as the appended entry, show a drawable resource instead. Taps pass the tapped item to the
 * callback.
 */
package indev.initukang.user.adapter;

import android.content.Context;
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
import indev.initukang.user.activity.servicekategori.ModelIcon;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;

import java.util.ArrayList;
import java.util.List;

public class KategoriHomeAdapter extends RecyclerView.Adapter<KategoriHomeAdapter.ViewHolder> {
    private Context context;
    private List<ModelSubKategori> modelSubKategoris;
    private HomeKategoriKlikCallback homeKategoriKlikCallback;

    public KategoriHomeAdapter(Context context, HomeKategoriKlikCallback homeKategoriKlikCallback) {
        this.context = context;
        modelSubKategoris = new ArrayList<>();
        this.homeKategoriKlikCallback = homeKategoriKlikCallback;
    }

    public void setData(List<ModelSubKategori> modelSubKategoris) {
        this.modelSubKategoris.clear();
        this.modelSubKategoris.addAll(modelSubKategoris);
        // Add Lainnya
        ModelSubKategori lainnya = new ModelSubKategori(0, "Lainnya", "", R.drawable.other, null);
        // Appended after the copied data on each call. Because the list is cleared first, repeated
        // calls never stack extra entries, and an empty input still yields the single Lainnya
        // item. Its null icon sends it down the local-drawable branch when bound.
        this.modelSubKategoris.add(lainnya);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_subkategori, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ModelSubKategori modelSubKategori = modelSubKategoris.get(position);
        ModelIcon modelIcon = modelSubKategori.getIcon();
        // A null icon means the item carries a drawable resource id in getIcontrial, which is set
        // directly without a network load.
        if (modelIcon != null)
            Glide.with(context).load(modelIcon.getMd()).skipMemoryCache(true).placeholder(R.drawable.placeholder_image).into(holder.ivSubkategori);
        else
            holder.ivSubkategori.setImageResource(modelSubKategori.getIcontrial());

        holder.tvSubkategori.setText(modelSubKategori.getName());
    }

    @Override
    public int getItemCount() {
        return modelSubKategoris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSubkategori;
        private TextView tvSubkategori;

        ViewHolder(@NonNull View itemView) {
            super(itemView.getRootView());

            ConstraintLayout laySubkategori = itemView.findViewById(R.id.laySubkategori);
            ivSubkategori = itemView.findViewById(R.id.ivSubkategori);
            tvSubkategori = itemView.findViewById(R.id.tvSubkategori);
            // The position is read at tap time, and the appended Lainnya entry goes through this
            // same callback like any other item.
            laySubkategori.setOnClickListener(view1 -> homeKategoriKlikCallback.execute(modelSubKategoris.get(getAdapterPosition())));
        }
    }

    public interface HomeKategoriKlikCallback {
        void execute(ModelSubKategori modelSubKategori);
    }
}
