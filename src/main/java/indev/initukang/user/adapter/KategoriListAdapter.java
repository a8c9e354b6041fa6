/*
 * Lists categories as titled sections, each holding its own four-column grid of subcategories.
 * Each row holder creates one nested KategoriSubListAdapter and shows a shimmer placeholder.
 * Binding fills that nested adapter with the category's name and subcategories, then hides the
 * shimmer. Subcategory taps from every section go to the single callback given to this adapter.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategori.ModelKategori;
import indev.initukang.user.library.shimmer.ShimmerRecyclerViewWidth;

import java.util.ArrayList;
import java.util.List;

public class KategoriListAdapter extends RecyclerView.Adapter<KategoriListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ModelKategori> modelKategoris;
    private KategoriSubListAdapter.SubkategoriKlikCallback subkategoriKlikCallback;

    /**
     * Returns the list itself, so edits made through it bypass the change notifications.
     */
    public List<ModelKategori> getData() {
        return modelKategoris;
    }

    public KategoriListAdapter(Context context, KategoriSubListAdapter.SubkategoriKlikCallback subkategoriKlikCallback) {
        this.context = context;
        modelKategoris = new ArrayList<>();
        this.subkategoriKlikCallback = subkategoriKlikCallback;
    }

    public void setData(List<ModelKategori> modelKategoris) {
        this.modelKategoris.clear();
        this.modelKategoris.addAll(modelKategoris);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_listkategori, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ModelKategori modelKategori = modelKategoris.get(position);
        holder.tvTitle.setText(modelKategori.getName());

        // Set Sub
        KategoriSubListAdapter subListAdapter = (KategoriSubListAdapter) holder.recyclerSubkategori.getActualAdapter();
        // The cast expects the adapter installed in the holder constructor; if null comes back,
        // the section keeps showing its shimmer.
        if (subListAdapter != null) {
            // The category name is passed along so the nested adapter reports it with each
            // subcategory tap.
            subListAdapter.setData(modelKategori.getName(), modelKategori.getSubs());
            holder.recyclerSubkategori.hideShimmerAdapter();
        }
    }

    @Override
    public int getItemCount() {
        return modelKategoris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ShimmerRecyclerViewWidth recyclerSubkategori;

        ViewHolder(@NonNull View itemView) {
            super(itemView.getRootView());

            tvTitle = itemView.findViewById(R.id.tvTitle);
            recyclerSubkategori = itemView.findViewById(R.id.recyclerSubKategori);
            recyclerSubkategori.setHasFixedSize(true);
            // Uses the adapter's context, with four columns laid out top to bottom.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerSubkategori.setLayoutManager(gridLayoutManager);
            // Created once per holder rather than once per bind; a recycled holder reuses it, and
            // setData replaces its contents.
            recyclerSubkategori.setAdapter(new KategoriSubListAdapter(context, subkategoriKlikCallback));
            recyclerSubkategori.showShimmerAdapter();
        }
    }
}
