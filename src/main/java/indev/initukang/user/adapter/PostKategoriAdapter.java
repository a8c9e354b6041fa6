/*
 * Shows post categories as selectable chips, each with a caption and an icon. setData copies the
 * list in, and setActive moves the selection flag. Binding turns that flag into a soft-blue or
 * grey background. Taps report the category and its position to PostCategoryKlik.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import indev.initukang.user.R;
import indev.initukang.user.activity.post.ModelPostCategory;

import java.util.ArrayList;
import java.util.List;

public class PostKategoriAdapter extends RecyclerView.Adapter<PostKategoriAdapter.ViewHolder> {

    private Context context;

    private List<ModelPostCategory> modelPostCategories;

    private PostCategoryKlik postCategoryKlik;

    public PostKategoriAdapter(Context context, PostCategoryKlik postCategoryKlik) {
        this.context = context;
        this.modelPostCategories = new ArrayList<>();
        this.postCategoryKlik = postCategoryKlik;
    }

    public void setData(List<ModelPostCategory> modelPostCategories) {
        this.modelPostCategories.clear();
        this.modelPostCategories.addAll(modelPostCategories);
        notifyDataSetChanged();
    }

    /**
     * Clears every flag and notifies each row, then sets the chosen one, so at most one category
     * ends up selected. For example, with five categories, setActive(2) sends five change notices
     * and then one more for row 2. position must be within the list, or get throws.
     */
    public void setActive(int position) {
        for (int i = 0; i < this.modelPostCategories.size(); i++) {
            this.modelPostCategories.get(i).setIs_select(false);
            notifyItemChanged(i);
        }
        this.modelPostCategories.get(position).setIs_select(true);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_post_kategori, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelPostCategory modelPostCategory = modelPostCategories.get(position);
        // Each bind sets the background in both branches, so recycled rows pick up the current
        // selection.
        if (modelPostCategory.isIs_select()) {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_softblue_small_background));
        } else {
            holder.layCaption.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_gray_small_background));
        }

        holder.tvCaption.setText(modelPostCategory.getName());
        // Categories without an icon get a bundled drawable. The rest load their md image through
        // Glide, with a placeholder shown while it arrives.
        if (modelPostCategory.getIcon() == null) {
            holder.ivCaption.setImageResource(R.drawable.balloons);
        } else {
            Glide.with(context)
                    .load(modelPostCategory.getIcon().getMd())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.placeholder_image)
                    .into(holder.ivCaption);
        }
    }

    @Override
    public int getItemCount() {
        return modelPostCategories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCaption;
        private ImageView ivCaption;
        private LinearLayout layCaption;

        ViewHolder(View itemView) {
            // The inflated row has no parent yet, so getRootView returns the row itself.
            super(itemView.getRootView());

            tvCaption = itemView.findViewById(R.id.tvCaption);
            ivCaption = itemView.findViewById(R.id.ivCaption);
            layCaption = itemView.findViewById(R.id.layCaption);

            // Taps on the caption area look up the category by the holder's current position.
            layCaption.setOnClickListener(view -> {
                postCategoryKlik.execute(modelPostCategories.get(getAdapterPosition()), getAdapterPosition());
            });
        }
    }

    public interface PostCategoryKlik {
        void execute(ModelPostCategory modelPostCategory, int position);
    }
}
