// Stand-in for ShimmerRecyclerView (com.cooltechworks.views.shimmer.ShimmerRecyclerView), which no
// Maven repository here serves. Written from the app's call sites: a RecyclerView (usable from XML)
// that can show animated placeholder rows while data loads.
//   showShimmerAdapter()  - swaps in a placeholder adapter (grey skeleton rows with a moving sheen);
//   hideShimmerAdapter()  - puts the real adapter back;
//   setAdapter(a)         - while placeholders show, only remembers a for hideShimmerAdapter();
//   getActualAdapter()    - the real adapter, also while placeholders show.
// Optional XML attributes, read by name when the layout declares them:
//   shimmer_demo_child_count (integer, default 10) and shimmer_demo_layout (a layout used for each
//   placeholder row instead of the built-in skeleton).
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    private static final int DEFAULT_CHILD_COUNT = 10;

    private RecyclerView.Adapter actualAdapter;
    private final PlaceholderAdapter placeholderAdapter = new PlaceholderAdapter();
    private boolean shimmerShowing;
    private int demoChildCount = DEFAULT_CHILD_COUNT;
    private int demoLayout;

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("shimmer_demo_child_count".equals(name)) {
                demoChildCount = Math.max(0, attrs.getAttributeIntValue(i, DEFAULT_CHILD_COUNT));
            } else if ("shimmer_demo_layout".equals(name)) {
                demoLayout = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    /** Shows the placeholder rows; the real adapter is kept and comes back with hideShimmerAdapter(). */
    public void showShimmerAdapter() {
        if (shimmerShowing) {
            return;
        }
        shimmerShowing = true;
        if (getLayoutManager() == null) {
            super.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        super.setAdapter(placeholderAdapter);
    }

    /** Removes the placeholder rows and shows the real adapter again. */
    public void hideShimmerAdapter() {
        if (!shimmerShowing) {
            return;
        }
        shimmerShowing = false;
        super.setAdapter(actualAdapter);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        actualAdapter = adapter;
        if (!shimmerShowing) {
            super.setAdapter(adapter);
        }
    }

    /** The real adapter, whether or not the placeholders are showing. */
    public RecyclerView.Adapter getActualAdapter() {
        return actualAdapter;
    }

    private boolean isHorizontal() {
        RecyclerView.LayoutManager lm = getLayoutManager();
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ---- placeholder rows ----------------------------------------------------------------------

    private final class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SheenFrame row = new SheenFrame(parent.getContext());
            boolean horizontal = isHorizontal();
            if (demoLayout != 0) {
                View content = LayoutInflater.from(parent.getContext()).inflate(demoLayout, row, false);
                row.addView(content);
                row.setLayoutParams(new RecyclerView.LayoutParams(
                        horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                row.addView(new SkeletonView(parent.getContext()), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                row.setLayoutParams(new RecyclerView.LayoutParams(
                        horizontal ? dp(140) : ViewGroup.LayoutParams.MATCH_PARENT,
                        horizontal ? dp(110) : dp(76)));
            }
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Placeholders carry no data.
        }

        @Override
        public int getItemCount() {
            return demoChildCount;
        }
    }

    /** Draws a light band that sweeps across its children while the placeholders show. */
    private final class SheenFrame extends FrameLayout {
        private final Paint sheen = new Paint(Paint.ANTI_ALIAS_FLAG);

        SheenFrame(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0 || !shimmerShowing) {
                return;
            }
            float phase = (SystemClock.uptimeMillis() % 1300L) / 1300f;
            float band = w * 0.45f;
            float start = -band + phase * (w + band);
            sheen.setShader(new LinearGradient(start, 0, start + band, 0,
                    new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, sheen);
            postInvalidateOnAnimation();
        }
    }

    /** The built-in placeholder row: a round avatar and three text bars. */
    private final class SkeletonView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        SkeletonView(Context context) {
            super(context);
            fill.setColor(0xFFE4E6E8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            int pad = dp(12);
            float radius = dp(4);
            if (isHorizontal()) {
                rect.set(pad, pad, w - pad, h - pad - dp(22));
                canvas.drawRoundRect(rect, radius, radius, fill);
                rect.set(pad, h - pad - dp(14), w - pad - dp(24), h - pad);
                canvas.drawRoundRect(rect, radius, radius, fill);
                return;
            }
            float avatar = h - 2f * pad;
            canvas.drawCircle(pad + avatar / 2f, h / 2f, avatar / 2f, fill);
            float left = pad * 2 + avatar;
            float bar = Math.max(dp(8), (h - 2f * pad) / 5f);
            float gap = ((h - 2f * pad) - 3 * bar) / 2f;
            float top = pad;
            float[] widths = {0.85f, 0.6f, 0.4f};
            for (float fraction : widths) {
                rect.set(left, top, left + (w - left - pad) * fraction, top + bar);
                canvas.drawRoundRect(rect, radius, radius, fill);
                top += bar + gap;
            }
        }
    }
}
