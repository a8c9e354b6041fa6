/*
 * Shows search results for a signed-in user as category groups, each with a title and a nested
 * vertical list of subcategories. Every holder sets up its own inner list with a divider and a
 * SearchKategoriSubAdapter that shares one SubkategoriKlikCallback, then starts a shimmer. Binding
 * sets the title, pushes the group's subcategories into the inner adapter and hides the shimmer.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategorisearch.ServiceKategoriSearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchKategoriSigninAdapter extends RecyclerView.Adapter<SearchKategoriSigninAdapter.ViewHolder> {

    private Context context;

    private List<ServiceKategoriSearchModel> serviceKategoriSearchModels;

    /**
     * Given to each inner adapter as is, so subcategory taps from every group arrive at the same
     * handler.
     */
    private SearchKategoriSubAdapter.SubkategoriKlikCallback subkategoriKlikCallback;

    public SearchKategoriSigninAdapter(Context context, SearchKategoriSubAdapter.SubkategoriKlikCallback subkategoriKlikCallback) {
        this.context = context;
        this.serviceKategoriSearchModels = new ArrayList<>();
        this.subkategoriKlikCallback = subkategoriKlikCallback;
    }

    public void setData(List<ServiceKategoriSearchModel> serviceKategoriSearchModels) {
        this.serviceKategoriSearchModels.clear();
        this.serviceKategoriSearchModels.addAll(serviceKategoriSearchModels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_searchkategori_signin, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServiceKategoriSearchModel model = serviceKategoriSearchModels.get(position);
        holder.tvTitle.setText(model.getName());

        // getActualAdapter yields the adapter set on the inner list, not the shimmer's
        // placeholder. When it is null, nothing is bound and the shimmer keeps showing.
        SearchKategoriSubAdapter searchKategoriSubAdapter = (SearchKategoriSubAdapter) holder.recyclerSubkategori.getActualAdapter();
        if (searchKategoriSubAdapter != null) {
            searchKategoriSubAdapter.setData(model.getModelSubKategoris());
            holder.recyclerSubkategori.hideShimmerAdapter();
        }
    }

    @Override
    public int getItemCount() {
        return serviceKategoriSearchModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ShimmerRecyclerView recyclerSubkategori;

        public ViewHolder(View itemView) {
            super(itemView.getRootView());

            tvTitle = itemView.findViewById(R.id.tvTitle);
            recyclerSubkategori = itemView.findViewById(R.id.recyclerSubKategori);

            // Tells the inner list that its own size does not change with its adapter's contents.
            recyclerSubkategori.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerSubkategori.setLayoutManager(layoutManager);

            DividerItemDecoration itemDecorator = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_height_category);
            // The divider is attached only if the drawable resolves; without it the inner list is
            // drawn without dividers.
            if (dividerDrawable != null) {
                itemDecorator.setDrawable(dividerDrawable);
                recyclerSubkategori.addItemDecoration(itemDecorator);
            }

            // One inner adapter is made per holder. When the holder is recycled for a different
            // group, that adapter is kept and only gets fresh data on bind.
            SearchKategoriSubAdapter adapter = new SearchKategoriSubAdapter(true, context, subkategoriKlikCallback);
            recyclerSubkategori.setAdapter(adapter);

            // The shimmer placeholder stays until onBindViewHolder delivers the subcategories and
            // hides it.
            recyclerSubkategori.showShimmerAdapter();
        }
    }
}
