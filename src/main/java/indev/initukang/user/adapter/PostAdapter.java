/*
 * Lists posts as images in a feed that can be replaced, cleared or extended page by page. Each row
 * loads the post's md image through Glide and reports taps on it to the PostKlik callback.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import indev.initukang.user.R;
import indev.initukang.user.activity.post.ModelPost;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private Context context;

    private List<ModelPost> modelPosts;

    private PostKlik postKlik;

    public PostAdapter(Context context, PostKlik postKlik) {
        this.context = context;
        this.modelPosts = new ArrayList<>();
        this.postKlik = postKlik;
    }

    public void setData(List<ModelPost> modelPosts) {
        // Keeps the caller's list itself rather than a copy, so clearData and addData later modify
        // that same list.
        this.modelPosts = modelPosts;
        notifyDataSetChanged();
    }

    public void clearData() {
        modelPosts.clear();
        notifyDataSetChanged();
    }

    public void addData(List<ModelPost> modelPosts) {
        // An empty page is ignored, so no notification is sent.
        if (modelPosts.isEmpty()) {
            return;
        }

        // New posts go after the current last item.
        int last_pos = this.modelPosts.size();
        this.modelPosts.addAll(last_pos, modelPosts);
        // Only the new range is announced. For example, 10 rows plus a page of 5 reports inserts
        // at positions 10 through 14, so rows already on screen are not rebound.
        notifyItemRangeInserted(last_pos, modelPosts.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_post_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelPost modelPost = modelPosts.get(position);
        Glide.with(context)
                .load(modelPost.getImage().getMd())
                .skipMemoryCache(true)
                .into(holder.ivPost);
    }

    @Override
    public int getItemCount() {
        return modelPosts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPost;

        ViewHolder(View itemView) {
            super(itemView.getRootView());
            ivPost = itemView.findViewById(R.id.ivPost);

            // The post is looked up by the holder's current position at tap time.
            ivPost.setOnClickListener(view -> postKlik.execute(modelPosts.get(getAdapterPosition())));
        }
    }

    public interface PostKlik {
        void execute(ModelPost modelPost);
    }

}
