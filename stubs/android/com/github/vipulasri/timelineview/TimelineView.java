// Stand-in for TimelineView (com.github.vipulasri.timelineview.TimelineView), which no Maven
// repository here serves. Written from the app's call sites (adapter/OrderTimelineAdapter.java,
// adapter/OrderTimelineDetailAdapter.java): one row of a vertical timeline, usable from XML.
//   static getTimeLineViewType(position, total) - which ends of the line a row has
//                                                  (used as the RecyclerView view type);
//   initLine(viewType)                           - draw the line above and/or below the marker;
//   setMarker(Drawable)                          - the marker drawn in the middle.
// Optional XML attributes, read by name when the layout declares them: marker (drawable),
// markerSize, lineWidth (dimensions), startLineColor, endLineColor (colours).
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TimelineView extends View {

    /** A row with rows above and below it: line on both sides. */
    private static final int NORMAL = 0;
    /** The first row: line below the marker only. */
    private static final int BEGIN = 1;
    /** The last row: line above the marker only. */
    private static final int END = 2;
    /** The only row: no line. */
    private static final int ONLYONE = 3;

    private Drawable marker;
    private int markerSize;
    private float lineWidth;
    private final Paint startLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markerSize = Math.round(20 * density);
        lineWidth = 2 * density;
        int lineColor = 0xFFBDBDBD;
        startLine.setColor(lineColor);
        endLine.setColor(lineColor);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            try {
                if ("marker".equals(name)) {
                    int ref = attrs.getAttributeResourceValue(i, 0);
                    if (ref != 0) {
                        marker = context.getDrawable(ref);
                    }
                } else if ("markerSize".equals(name)) {
                    markerSize = Math.round(dimension(context, attrs, i, markerSize));
                } else if ("lineWidth".equals(name) || "lineSize".equals(name)) {
                    lineWidth = dimension(context, attrs, i, lineWidth);
                } else if ("startLineColor".equals(name)) {
                    startLine.setColor(color(context, attrs, i, startLine.getColor()));
                } else if ("endLineColor".equals(name)) {
                    endLine.setColor(color(context, attrs, i, endLine.getColor()));
                }
            } catch (RuntimeException ignored) {
                // A value of an unexpected kind keeps the default.
            }
        }
    }

    private static float dimension(Context context, AttributeSet attrs, int index, float fallback) {
        int ref = attrs.getAttributeResourceValue(index, 0);
        if (ref != 0) {
            return context.getResources().getDimension(ref);
        }
        String raw = attrs.getAttributeValue(index);
        if (raw == null) {
            return fallback;
        }
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        try {
            if (raw.endsWith("dip")) {
                return Float.parseFloat(raw.substring(0, raw.length() - 3)) * density;
            } else if (raw.endsWith("dp")) {
                return Float.parseFloat(raw.substring(0, raw.length() - 2)) * density;
            } else if (raw.endsWith("sp")) {
                return Float.parseFloat(raw.substring(0, raw.length() - 2)) * scaled;
            } else if (raw.endsWith("px")) {
                return Float.parseFloat(raw.substring(0, raw.length() - 2));
            }
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(raw),
                    context.getResources().getDisplayMetrics());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int color(Context context, AttributeSet attrs, int index, int fallback) {
        int ref = attrs.getAttributeResourceValue(index, 0);
        if (ref != 0) {
            return context.getResources().getColor(ref, context.getTheme());
        }
        String raw = attrs.getAttributeValue(index);
        if (raw != null && raw.startsWith("#")) {
            return android.graphics.Color.parseColor(raw);
        }
        return attrs.getAttributeIntValue(index, fallback);
    }

    /** The view type of row {@code position} in a list of {@code total} rows. */
    public static int getTimeLineViewType(int position, int total) {
        if (total <= 1) {
            return ONLYONE;
        }
        if (position == 0) {
            return BEGIN;
        }
        if (position == total - 1) {
            return END;
        }
        return NORMAL;
    }

    /** Chooses the line ends for a row of the given view type (see getTimeLineViewType). */
    public void initLine(int viewType) {
        drawStartLine = viewType != BEGIN && viewType != ONLYONE;
        drawEndLine = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = markerSize + getPaddingLeft() + getPaddingRight();
        int h = markerSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int size = Math.min(markerSize, Math.min(width, height));
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float half = lineWidth / 2f;
        float markerTop = cy - size / 2f;
        float markerBottom = cy + size / 2f;
        if (drawStartLine) {
            canvas.drawRect(cx - half, 0, cx + half, markerTop, startLine);
        }
        if (drawEndLine) {
            canvas.drawRect(cx - half, markerBottom, cx + half, getHeight(), endLine);
        }
        if (marker != null) {
            marker.setBounds(Math.round(cx - size / 2f), Math.round(markerTop),
                    Math.round(cx + size / 2f), Math.round(markerBottom));
            marker.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, size / 2f, endLine);
        }
    }
}
