/*
 * Lists reviews, each showing a rating bar, a description and a reformatted creation date, with
 * the user's own reviews on a distinct background. setData replaces the list, addData appends a
 * page and clearData empties it; each of them redraws all rows. Taps report the row's position and
 * review to ReviewListKlikCallback.
 */
package indev.initukang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.willy.ratingbar.ScaleRatingBar;

import indev.initukang.user.R;
import indev.initukang.user.activity.order.review.ModelItemReview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ViewHolder> {

    private Context context;

    private List<ModelItemReview> mList;

    private ReviewListKlikCallback reviewListKlikCallback;

    public ReviewListAdapter(Context context, ReviewListKlikCallback reviewListKlikCallback) {
        this.context = context;
        this.mList = new ArrayList<>();
        this.reviewListKlikCallback = reviewListKlikCallback;
    }

    public void clearData() {
        this.mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing reviews, so 10 held plus 10 new gives 20. notifyDataSetChanged
     * still rebinds every row.
     */
    public void addData(List<ModelItemReview> modelItemReviewList) {
        this.mList.addAll(modelItemReviewList);
        notifyDataSetChanged();
    }

    public void setData(List<ModelItemReview> modelItemReviewList) {
        this.mList.clear();
        this.mList.addAll(modelItemReviewList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelItemReview model = mList.get(position);

        // getIsMine picks the background, and both branches set it, so recycled rows do not keep
        // the previous look.
        if (model.getIsMine()) {
            holder.mParentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_item_review_mine));
        } else {
            holder.mParentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_item_review));
        }

        // Reads the leading year-month-day part of createdAt and rewrites it as day, full month
        // name and year in the device locale. If parsing fails, the stack trace is printed and the
        // date view keeps whatever text it held before.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(model.getCreatedAt());
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            String dateSend = newFormat.format(date);
            holder.mDate.setText(dateSend);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.mDesc.setText(model.getDescription());
        // The rating arrives as text, and a value that is not a number makes parseFloat throw
        // NumberFormatException.
        holder.mRatingBar.setRating(Float.parseFloat(model.getRating()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout mParentLayout;
        private ScaleRatingBar mRatingBar;
        private TextView mDate, mDesc;

        ViewHolder(View itemView) {
            super(itemView.getRootView());

            mParentLayout = itemView.findViewById(R.id.parentLayout);
            mDate = itemView.findViewById(R.id.mDate);
            mDesc = itemView.findViewById(R.id.mDesc);
            mRatingBar = itemView.findViewById(R.id.mRatingBar);

            // The whole card is the tap target, and the position is read at tap time.
            mParentLayout.setOnClickListener(view -> {
                reviewListKlikCallback.execute(getAdapterPosition(), mList.get(getAdapterPosition()));
            });
        }
    }

    public interface ReviewListKlikCallback {
        void execute(int pos, ModelItemReview model);
    }

}
