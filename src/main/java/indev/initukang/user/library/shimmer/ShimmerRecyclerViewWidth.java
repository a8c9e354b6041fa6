package indev.initukang.user.library.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

/**
 * The shimmer list used for the category grids: the same placeholder behaviour as
 * ShimmerRecyclerView (showShimmerAdapter, hideShimmerAdapter, getActualAdapter).
 */
public class ShimmerRecyclerViewWidth extends ShimmerRecyclerView {

    public ShimmerRecyclerViewWidth(Context context) {
        super(context);
    }

    public ShimmerRecyclerViewWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerViewWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
