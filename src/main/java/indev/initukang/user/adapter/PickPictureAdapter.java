/*
 * Manages a row of picture slots, each a ModelImagePick whose null file marks an empty slot that
 * shows a placeholder. Callers fill the slots with setDatas, push a new pick to the front with
 * addData, replace one with setData, or remove one with delData, which pads the list back to four
 * slots. checkPenuh reports whether four slots hold files. Tapping a slot hands its model and
 * position to the ImageKlikCallback.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import indev.initukang.user.R;
import indev.initukang.user.activity.order.ModelImagePick;

import java.util.ArrayList;
import java.util.List;

public class PickPictureAdapter extends RecyclerView.Adapter<PickPictureAdapter.ViewHolder> {

    private Context context;

    private ArrayList<ModelImagePick> modelImagePicks;

    private ImageKlikCallback imageKlikCallback;

    /**
     * Returns the adapter's live list, so edits made by the caller change the adapter's data; the
     * caller must still notify for them to be redrawn.
     */
    public ArrayList<ModelImagePick> getModelImagePicks() {
        return modelImagePicks;
    }

    public PickPictureAdapter(Context context, ImageKlikCallback imageKlikCallback) {
        this.context = context;
        this.modelImagePicks = new ArrayList<>();
        this.imageKlikCallback = imageKlikCallback;
    }

    public boolean checkPenuh() {
        int i = 0;
        for (ModelImagePick modelImagePick : modelImagePicks) {
            if (modelImagePick.getFile() != null) {
                i++;
            }
        }

        // Counts only slots that have a file. For example, three files plus one empty slot gives
        // 3, so the result is false.
        return i >= 4;
    }

    public void setDatas(List<ModelImagePick> modelImagePicks) {
        this.modelImagePicks.clear();
        this.modelImagePicks.addAll(modelImagePicks);
        notifyDataSetChanged();
    }

    public void addData(ModelImagePick data) {
        // Puts the new pick first and keeps the old first three, so [A, B, C, D] becomes [E, A, B,
        // C] and D is dropped. subList(0, 3) needs at least three existing entries, or it throws
        // IndexOutOfBoundsException.
        ArrayList<ModelImagePick> non_data = new ArrayList<>(modelImagePicks);
        modelImagePicks.clear();
        modelImagePicks.add(0, data);
        modelImagePicks.addAll(1, non_data.subList(0, 3));
        notifyDataSetChanged();
    }

    public void setData(int pos, ModelImagePick data) {
        modelImagePicks.set(pos, data);
        notifyDataSetChanged();
    }

    public void delData(int pos) {
        modelImagePicks.remove(pos);
        ArrayList<ModelImagePick> non_data = new ArrayList<>(modelImagePicks);
        modelImagePicks.clear();
        modelImagePicks.addAll(0, non_data);

        // Refills the list up to four slots with empty entries. Removing index 1 from [A, B, C, D]
        // leaves [A, C, D], and one empty slot is added. With four or more entries left, kurang is
        // zero or negative and nothing is added.
        int kurang = 4 - non_data.size();
        for (int i = 0; i < kurang; i++) {
            modelImagePicks.add(new ModelImagePick("", null));
        }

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

        if (modelImagePick.getFile() == null) {
            holder.ivImagePick.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_image));
        } else {
            // Files are loaded by Glide, center-cropped to the slot and kept out of Glide's memory
            // cache.
            Glide.with(context)
                    .load(modelImagePick.getFile())
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.placeholder_image)
                    .centerCrop()
                    .into(holder.ivImagePick);
        }
    }

    @Override
    public int getItemCount() {
        return modelImagePicks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SelectableRoundedImageView ivImagePick;

        ViewHolder(View itemView) {
            super(itemView.getRootView());

            FrameLayout layImagePick = itemView.findViewById(R.id.layImagePick);
            ivImagePick = itemView.findViewById(R.id.ivImagePick);

            // The position is read when the slot is tapped, so it reflects adds and removals made
            // after the holder was bound.
            layImagePick.setOnClickListener(v -> {
                imageKlikCallback.execute(modelImagePicks.get(getAdapterPosition()), getAdapterPosition());
            });
        }
    }

    public interface ImageKlikCallback {
        void execute(ModelImagePick model, int pos);
    }
}
