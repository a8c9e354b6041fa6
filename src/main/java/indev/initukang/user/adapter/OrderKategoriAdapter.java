/*
 * Shows order category chips and highlights the one whose name matches a given value. setData
 * replaces the held categories. setActive clears every flag, selects the chips whose name matches
 * and returns an index to the caller. onBindViewHolder picks a blue or grey background from each
 * chip's flag. A tap hands the category and its position to the callback without changing any
 * flag.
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
import indev.initukang.user.fragment.order.ModelOrderKategori;

import java.util.ArrayList;
import java.util.List;

public class OrderKategoriAdapter extends RecyclerView.Adapter<OrderKategoriAdapter.ViewHolder> {

    public interface OrderKategoriKlikCallback {
        void execute(ModelOrderKategori modelOrderKategori, int pos);
    }

    private Context context;
    private ArrayList<ModelOrderKategori> modelOrderKategoris;
    private OrderKategoriKlikCallback orderKategoriKlikCallback;

    public OrderKategoriAdapter(Context context, OrderKategoriKlikCallback orderKategoriKlikCallback) {
        this.context = context;
        this.modelOrderKategoris = new ArrayList<>();
        this.orderKategoriKlikCallback = orderKategoriKlikCallback;
    }

    public void setData(List<ModelOrderKategori> modelOrderKategoris) {
        this.modelOrderKategoris.clear();
        this.modelOrderKategoris.addAll(modelOrderKategoris);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the last chip whose name equals val: with names All, Request and Done,
     * val Done gives 2. With no match, nothing is selected and 0 is returned, which is the same
     * result as a match at the first chip.
     */
    public int setActive(String val) {
        int pos = 0;
        for (int x=0; x<modelOrderKategoris.size(); x++) {
            modelOrderKategoris.get(x).setSelect(false);
        }

        // The loop continues past a match, so every chip with a duplicate name is selected and pos
        // ends on the last one.
        for (int x=0; x<modelOrderKategoris.size(); x++) {

            if(modelOrderKategoris.get(x).getName().equals(val)) {
                modelOrderKategoris.get(x).setSelect(true);
                pos = x;
            }

        }

        notifyDataSetChanged();

        return pos;
    }

    @NonNull
    @Override
    public OrderKategoriAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.row_kategori, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderKategoriAdapter.ViewHolder holder, int position) {
        final ModelOrderKategori modelOrderKategori = modelOrderKategoris.get(position);

        // Only the background marks the selection here; the text colour stays as the layout sets
        // it.
        if(modelOrderKategori.isSelect()) {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_softblue_small_background));
        } else {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_gray_small_background));
        }

        // The chip caption is the category name, the same value setActive compares against.
        holder.tvCaption.setText(modelOrderKategori.getName());

    }

    @Override
    public int getItemCount() {
        return modelOrderKategoris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCaption;
        private LinearLayout layCaption;

        ViewHolder(View itemView) {
            super(itemView.getRootView());
            tvCaption = itemView.findViewById(R.id.tvCaption);
            layCaption = itemView.findViewById(R.id.layCaption);

            layCaption.setOnClickListener((v) -> {
                // no position while the list is being rebuilt: the tap is dropped
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                orderKategoriKlikCallback.execute(modelOrderKategoris.get(getAdapterPosition()), getAdapterPosition());
            });
        }
    }

}
