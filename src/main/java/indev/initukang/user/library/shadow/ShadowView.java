/*
 * Before its children are drawn, the container paints a white rounded rectangle with a shadow
 * layer at each visible child's bounds. Only the blurred edge around each child stays visible. The
 * corner and blur radius is 8dp and the shadow is offset 2dp down. Its colour is black at alpha 60
 * of 255.
 */
package indev.initukang.user.library.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container that draws a soft drop shadow under each visible child (for example a floating
 * button card). The padding leaves room for the shadow.
 */
public class ShadowView extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        shadowPaint.setColor(Color.WHITE);
        // The white fill sits behind each child, so any transparent part of a child shows white.
        shadowPaint.setShadowLayer(radius, 0, 2 * density, Color.argb(60, 0, 0, 0));
        // setShadowLayer on shapes needs software drawing
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        // Padding set in the layout is kept. Only when all four sides are zero is the blur radius
        // used as padding, e.g. 8dp is 24px at density 3, so the shadow is not clipped at the
        // container edge.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int pad = Math.round(radius);
            setPadding(pad, pad, pad, pad);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        }
        // Children are drawn after the shapes and cover them.
        super.dispatchDraw(canvas);
    }
}
