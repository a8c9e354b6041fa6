/*
 * Shows picked images as rounded thumbnails; an item with an empty path stands for an empty slot.
 * Filled slots load through Glide from their path, and tapping one hands its path to the click
 * callback. Taps on empty slots do nothing.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import indev.initukang.user.R;
import indev.initukang.user.activity.order.ModelImagePick;

import java.util.ArrayList;
import java.util.List;

public class ImagePictureAdapter extends RecyclerView.Adapter<ImagePictureAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ModelImagePick> modelImagePicks;
    private ImagePictureClick imagePictureClick;

    /**
     * Returns this list itself, not a copy, so changes made through it are not reported to the
     * view.
     */
    public ArrayList<ModelImagePick> getModelImagePicks() {
        return modelImagePicks;
    }

    public ImagePictureAdapter(Context context, ImagePictureClick imagePictureClick) {
        this.context = context;
        modelImagePicks = new ArrayList<>();
        this.imagePictureClick = imagePictureClick;
    }

    public void setDatas(List<ModelImagePick> modelImagePicks) {
        this.modelImagePicks.clear();
        this.modelImagePicks.addAll(modelImagePicks);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_imagepicker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelImagePick modelImagePick = modelImagePicks.get(position);
        // Empty-path slots get the placeholder set directly, so a recycled view does not keep an
        // earlier thumbnail.
        if (modelImagePick.getPath().equals("")) {
            holder.ivImagePick.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_image));
        } else {
            // skipMemoryCache(true) keeps decoded images out of the memory cache, so a path whose
            // file has changed is decoded again; centerCrop fills the view and trims whichever
            // side overflows.
            Glide.with(context).load(modelImagePick.getPath()).skipMemoryCache(true).placeholder(R.drawable.placeholder_image).centerCrop().into(holder.ivImagePick);
        }
    }

    @Override
    public int getItemCount() {
        return modelImagePicks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView ivImagePick;

        ViewHolder(@NonNull View itemView) {
            super(itemView.getRootView());

            ivImagePick = itemView.findViewById(R.id.ivImagePick);
            ivImagePick.setOnClickListener(view -> {
                // The position is read at tap time, so the callback gets the item currently shown
                // in that row.
                ModelImagePick modelImagePick = modelImagePicks.get(getAdapterPosition());
                if (!modelImagePick.getPath().equals("")) {
                    imagePictureClick.onClick(modelImagePick.getPath());
                }
            });
        }
    }

    public interface ImagePictureClick {
        void onClick(String fullImagePath);
    }
}
