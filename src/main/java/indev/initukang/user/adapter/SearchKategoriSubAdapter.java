/*
 * Shows sub-category search results in a RecyclerView. setData or clearData replaces the adapter's
 * own list and redraws it. onBindViewHolder fills each row's icon, name and category, and a tap on
 * a row's layout passes that row's item to the SubkategoriKlikCallback given at construction. The
 * isDummy flag is fixed at construction and decides, for every row, whether the icon comes from a
 * bundled resource id or is loaded from a remote URL.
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

public class SearchKategoriSubAdapter extends RecyclerView.Adapter<SearchKategoriSubAdapter.ViewHolder> {
    private Context context;
    /**
     * The adapter owns this list and only ever clears and refills it, so setData copies the
     * caller's elements in; later changes to a list passed to setData do not show up here.
     */
    private List<ModelSubKategori> modelSubKategoris;
    private SubkategoriKlikCallback subkategoriKlikCallback;
    private Boolean isDummy;

    public SearchKategoriSubAdapter(boolean isDummy, Context context, SubkategoriKlikCallback subkategoriKlikCallback) {
        this.isDummy = isDummy;
        this.context = context;
        this.modelSubKategoris = new ArrayList<>();
        this.subkategoriKlikCallback = subkategoriKlikCallback;
    }

    /**
     * Replaces all rows at once; an empty list leaves the view empty, the same as clearData.
     */
    public void setData(List<ModelSubKategori> datas) {
        this.modelSubKategoris.clear();
        this.modelSubKategoris.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void clearData() {
        this.modelSubKategoris.clear();
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_searchkategori_sub, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelSubKategori data = modelSubKategoris.get(position);

        // Dummy rows use the drawable id from getIcontrial. Real rows load the getMd() URL of the
        // icon with Glide, skipping its memory cache and showing placeholder_image until the image
        // arrives.
        if(isDummy) {
            holder.ivSubkategori.setImageResource(data.getIcontrial());
        } else {
            Glide.with(context)
                    .load(data.getIcon().getMd())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.placeholder_image)
                    .into(holder.ivSubkategori);
        }

        holder.tvSubkategori.setText(data.getName());
        holder.tvKategori.setText(data.getCategory());
    }

    @Override
    public int getItemCount() {
        return modelSubKategoris.size();
    }

    /**
     * Finds the row's views once and sets the click listener here rather than in onBindViewHolder,
     * so each recycled row carries exactly one listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSubkategori;
        private TextView tvSubkategori, tvKategori;

        ViewHolder(@NonNull View itemView) {
            super(itemView.getRootView());
            ConstraintLayout laySubkategori = itemView.findViewById(R.id.laySubkategori);
            ivSubkategori = itemView.findViewById(R.id.ivSubkategori);
            tvSubkategori = itemView.findViewById(R.id.tvSubkategori);
            tvKategori = itemView.findViewById(R.id.tvKategori);

            // The position is read at click time, so the callback gets the item now at that row
            // even after the data changes; a row with no position (being replaced) ignores the tap.
            laySubkategori.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) subkategoriKlikCallback.execute(modelSubKategoris.get(getAdapterPosition()));
            });
        }
    }

    public interface SubkategoriKlikCallback {
        void execute(ModelSubKategori data);
    }
}
