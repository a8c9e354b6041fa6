/*
 * Shows a list of order job items in a RecyclerView, giving each row the item's name, note, price,
 * quantity and thumbnail. The owner fills the list through setData, which rebinds every row. For a
 * note with text, onBindViewHolder posts a measurement of the full note after layout. When the
 * note wraps past two lines, the row shows a short view with a More/Less toggle. Taps on the title
 * or either note view send the row's current item to the click callback, and taps on the image
 * send it to the zoom callback.
 */
package indev.initukang.user.activity.order.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;

import indev.initukang.user.R;
import indev.initukang.user.library.LayoutedTextView;
import indev.initukang.user.utils.Function;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder> {
    private Context context;
    /**
     * The adapter owns this list; setData clears and refills it. It starts empty, so getItemCount
     * returns 0 until the first setData.
     */
    private List<ModelItemJob> modelJobs;

    private JobKlikCallback jobKlikCallback;
    private JobZoomCallback jobZoomCallback;

    JobAdapter(Context context, JobKlikCallback jobKlikCallback, JobZoomCallback jobZoomCallback) {
        this.context = context;
        this.modelJobs = new ArrayList<>();
        this.jobKlikCallback = jobKlikCallback;
        this.jobZoomCallback = jobZoomCallback;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until setData is called again; a null argument makes addAll throw.
     * notifyDataSetChanged then rebinds every row.
     */
    public void setData(List<ModelItemJob> modelItemJob){
        this.modelJobs.clear();
        this.modelJobs.addAll(modelItemJob);
        notifyDataSetChanged();
    }

    public interface JobKlikCallback{
        void execute(ModelItemJob modelItemJob);
    }

    public interface JobZoomCallback{
        void execute(ModelItemJob modelItemJob);
    }

    @Override
    public JobAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_job, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final JobAdapter.ViewHolder viewHolder, final int position) {
        ModelItemJob modelItemJob = modelJobs.get(position);
        viewHolder.tvTitle.setText(modelItemJob.getName());

        // Three cases: a null note shows a fixed placeholder in the short view, an empty note
        // shows a blank short view, and any other text is measured after layout. In the first two
        // the toggle is hidden because there is nothing to expand.
        if (modelItemJob.getNote() != null) {
            if (modelItemJob.getNote().equals("")) {
                viewHolder.tvDeskripsi.setText("");
                viewHolder.tvDeskripsi.setVisibility(View.VISIBLE);
                viewHolder.tvDeskripsiOri.setVisibility(View.GONE);
                viewHolder.tvMoreIndicator.setVisibility(View.GONE);
            } else {
                viewHolder.tvDeskripsiOri.setVisibility(View.VISIBLE);
                viewHolder.tvDeskripsiOri.setText(modelItemJob.getNote());
                viewHolder.tvDeskripsi.setText(modelItemJob.getNote());
                // A rebind (a reload, or a recycled holder) measures this note again, from the
                // layout's "Less" label; a count or label kept from before would leave both
                // description views shown, or the note opened.
                viewHolder.tvDeskripsiLineCount.setText("");
                viewHolder.tvMoreIndicator.setText("Less");
                // Measure the full text once laid out to decide whether the "More" toggle is needed
                viewHolder.tvDeskripsiOri.post(() -> {
                    // The measurement only runs while tvDeskripsiLineCount is empty, so a second
                    // post for the same bind does nothing.
                    if (viewHolder.tvDeskripsiLineCount.getText().toString().equals("")) {
                        // getLineCount gives the full note's wrapped line count because
                        // tvDeskripsiOri was made visible and given the text before the post.
                        viewHolder.tvDeskripsiLineCount.setText(String.valueOf(viewHolder.tvDeskripsiOri.getLineCount()));

                        int lineCount = Integer.parseInt(viewHolder.tvDeskripsiLineCount.getText().toString());

                        // Example: a note that wraps to 5 lines shows the short view and the
                        // toggle; one that fits in 2 lines shows the full view and hides the
                        // toggle.
                        if (lineCount > 2) {
                            viewHolder.tvDeskripsi.setVisibility(View.VISIBLE);
                            viewHolder.tvDeskripsiOri.setVisibility(View.GONE);
                            viewHolder.tvMoreIndicator.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tvDeskripsi.setVisibility(View.GONE);
                            viewHolder.tvDeskripsiOri.setVisibility(View.VISIBLE);
                            viewHolder.tvMoreIndicator.setVisibility(View.GONE);
                        }
                        // The label is still "Less" from the bind, so this click takes the
                        // listener's else branch: it hides the full view, shows the short view and
                        // sets the label to "More". Traced for 5 lines, the row ends collapsed
                        // with "More" showing. For 2 lines the same branch runs, leaving the short
                        // view shown and the toggle still hidden.
                        viewHolder.tvMoreIndicator.performClick();
                    }
                });
            }
        } else {
            // A null note gets this fixed placeholder text in the short view.
            viewHolder.tvDeskripsi.setText("kosong");
            viewHolder.tvDeskripsi.setVisibility(View.VISIBLE);
            viewHolder.tvDeskripsiOri.setVisibility(View.GONE);
            viewHolder.tvMoreIndicator.setVisibility(View.GONE);
        }

        // intValue drops any fractional part of the value before prettyMoney formats it, e.g.
        // 1500.75 becomes 1500.
        viewHolder.tvPrice.setText(Function.prettyMoney(Double.valueOf(modelItemJob.getValue().intValue())));

        // The small image skips the memory cache, so each bind reads it from disk or the network.
        // DATA keeps the downloaded source on disk, and the placeholder shows until the image
        // arrives. getImage must not return null here.
        RequestBuilder<Drawable> glide = Glide.with(context)
                .load(modelItemJob.getImage().getXs())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.placeholder_image);
        glide.into(viewHolder.ivImage);

        viewHolder.tvQty.setText(String.valueOf(modelItemJob.getQty()));
    }

    @Override
    public int getItemCount() {
        return modelJobs.size();
    }

    /**
     * Holds one row's views and wires their click listeners once per holder. The listeners look up
     * the item by getAdapterPosition at click time, so a recycled holder reports the item it is
     * bound to when tapped.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SelectableRoundedImageView ivImage;
        private TextView tvQty, tvPrice, tvTitle, tvDeskripsi, tvDeskripsiLineCount;
        private LayoutedTextView tvDeskripsiOri;
        private TextView tvMoreIndicator;

        ViewHolder(View view) {
            super(view.getRootView());

            ivImage = view.findViewById(R.id.ivImage);
            tvQty = view.findViewById(R.id.tvQty);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDeskripsi = view.findViewById(R.id.tvDeskripsi);
            // Both note views start hidden, and onBindViewHolder decides which one to show.
            tvDeskripsi.setVisibility(View.GONE);
            tvDeskripsiLineCount = view.findViewById(R.id.tvDeskripsiLineCount);
            tvDeskripsiOri = view.findViewById(R.id.tvDeskripsiOri);
            tvDeskripsiOri.setVisibility(View.GONE);
            tvMoreIndicator = view.findViewById(R.id.tvMoreIndicator);

            tvTitle.setOnClickListener(v -> {
                jobKlikCallback.execute(modelJobs.get(getAdapterPosition()));
            });

            tvDeskripsi.setOnClickListener(v -> {
                jobKlikCallback.execute(modelJobs.get(getAdapterPosition()));
            });

            tvDeskripsiOri.setOnClickListener(v -> {
                jobKlikCallback.execute(modelJobs.get(getAdapterPosition()));
            });

            ivImage.setOnClickListener(v -> {
                jobZoomCallback.execute(modelJobs.get(getAdapterPosition()));
            });

            // Switches between the full note (label "Less") and the short note (label "More"). The
            // label text itself is the state, which is why the bind resets it to "Less" before
            // measuring.
            tvMoreIndicator.setOnClickListener(v -> {
                if (tvMoreIndicator.getText().toString().equals("More")) {
                    tvDeskripsiOri.setVisibility(View.VISIBLE);
                    tvDeskripsi.setVisibility(View.GONE);
                    tvMoreIndicator.setText("Less");
                } else {
                    tvDeskripsiOri.setVisibility(View.GONE);
                    tvDeskripsi.setVisibility(View.VISIBLE);
                    tvMoreIndicator.setText("More");
                }
            });
        }
    }
}
