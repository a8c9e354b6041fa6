/*
 * Shows one category's subcategories as icon-and-name items and remembers the category name they
 * belong to. setData swaps in the list and the name together, and each tap reports that name along
 * with the tapped subcategory. Every item here needs a non-null icon, because binding loads its md
 * image through Glide without a fallback.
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
import indev.initukang.user.activity.servicekategori.ModelSubKategori;

import java.util.ArrayList;
import java.util.List;

public class KategoriSubListAdapter extends RecyclerView.Adapter<KategoriSubListAdapter.ViewHolder> {
    private Context context;
    private List<ModelSubKategori> modelSubKategoris;
    private SubkategoriKlikCallback subkategoriKlikCallback;
    /**
     * Null until the first setData call.
     */
    private String kategori;

    public KategoriSubListAdapter(Context context, SubkategoriKlikCallback subkategoriKlikCallback) {
        this.context = context;
        modelSubKategoris = new ArrayList<>();
        this.subkategoriKlikCallback = subkategoriKlikCallback;
    }

    public void setData(String kategori, List<ModelSubKategori> modelSubKategoris) {
        this.modelSubKategoris.clear();
        this.modelSubKategoris.addAll(modelSubKategoris);
        notifyDataSetChanged();
        // Assigned after the notify call, which only schedules a rebind, so later binds and taps
        // already see the new name.
        this.kategori = kategori;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_listsubkategori, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ModelSubKategori modelSubKategori = modelSubKategoris.get(position);
        // skipMemoryCache(true) keeps decoded icons out of the memory cache, and the placeholder
        // shows until the load finishes.
        Glide.with(context).load(modelSubKategori.getIcon().getMd()).skipMemoryCache(true).placeholder(R.drawable.placeholder_image).into(holder.ivSubkategori);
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
            // The category name and the position are both read at tap time, so a tap reflects the
            // latest setData.
            laySubkategori.setOnClickListener(view1 -> subkategoriKlikCallback.execute(kategori, modelSubKategoris.get(getAdapterPosition())));
        }
    }

    public interface SubkategoriKlikCallback {
        void execute(String kategori, ModelSubKategori modelSubKategori);
    }
}
