/*
 * The theme's listDivider drawable is read once at construction, and setDrawable can replace it.
 * For VERTICAL the divider goes under each item; for any other value it goes to the item's right.
 * getItemOffsets reserves the drawable's intrinsic height or width after an item, and onDraw
 * paints into that space. Both ask hasDivider, so they agree on which items get one.
 */
package indev.initukang.user.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Like androidx DividerItemDecoration (a divider after each item, VERTICAL or HORIZONTAL), except
 * that the divider after the last item is drawn only when showLastDivider is true.
 */
public class DividerItemDecorationCustom extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;
    private final int orientation;
    private final boolean showLastDivider;
    private final Rect bounds = new Rect();

    public DividerItemDecorationCustom(Context context, int orientation, boolean showLastDivider) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.showLastDivider = showLastDivider;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        this.divider = drawable;
    }

    /**
     * Every item gets a divider when showLastDivider is set; otherwise only the adapter's last
     * position loses it. A view with no adapter position keeps its divider. Example: with 4 items,
     * positions 0 to 2 get dividers and position 3 does not.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        if (showLastDivider) return true;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        return adapter == null || position == RecyclerView.NO_POSITION || position < adapter.getItemCount() - 1;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With no drawable nothing is drawn, and getItemOffsets reserves no space either.
        if (divider == null || parent.getLayoutManager() == null) return;
        c.save();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            // These bounds include the added offsets and margins, so the divider sits in the space
            // getItemOffsets reserved at the item's far edge.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == VERTICAL) {
                // Adding the translation makes the divider move with items while they animate.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Zero offsets where no divider is drawn, so the last item gets no empty gap.
        if (divider == null || !hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
