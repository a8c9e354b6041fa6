package indev.initukang.user.library.datetimewheel.TimeWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A vertical wheel of strings. The entry in the middle row is the selected one. By default the
 * wheel loops (after the last entry comes the first again); setNotLoop makes it stop at both ends.
 * The user drags or flings it, or taps an entry above or below the middle to bring it there; once
 * the wheel settles, the listener gets the selected index.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final float LINE_SPACING = 2.2f;
    private static final float DEFAULT_TEXT_SIZE_SP = 16f;
    private static final int SETTLE_DURATION = 250;

    private final ArrayList<String> items = new ArrayList<>();
    private boolean loop = true;
    private int selectedItem;
    /** Pixels the wheel is scrolled: entry i is in the middle when this is i * itemHeight. */
    private float totalOffset;
    private float itemHeight;

    private Paint paintCenter;
    private Paint paintOuter;
    private Paint paintLine;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    private LoopListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoopView(context);
    }

    /**
     * Resets the wheel to a looping wheel with the default text size; the entries and the
     * position are kept until they are set again.
     */
    public void initLoopView(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenter.setColor(Color.parseColor("#313131"));
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuter.setColor(Color.parseColor("#AFAFAF"));
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.parseColor("#D5D5D5"));
        paintLine.setStrokeWidth(getResources().getDisplayMetrics().density);
        loop = true;
        setTextSize(DEFAULT_TEXT_SIZE_SP);
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintCenter.setTextSize(px);
        paintOuter.setTextSize(px * 0.85f);
        itemHeight = px * LINE_SPACING;
        totalOffset = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /**
     * Index of the entry shown in the middle; may be called before or after the entries are set.
     */
    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        selectedItem = normalize(position);
        totalOffset = selectedItem * itemHeight;
        invalidate();
    }

    public void setArrayList(ArrayList<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedItem = normalize(selectedItem);
        totalOffset = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * A fixed column that does not loop, e.g. a single separator entry.
     */
    public void setArrayListSingle(ArrayList<String> list) {
        loop = false;
        setArrayList(list);
    }

    private int normalize(int index) {
        int size = items.size();
        if (size == 0) {
            return Math.max(index, 0);
        }
        if (loop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(index, size - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, paintCenter.measureText(item));
        }
        int width = (int) (textWidth + paintCenter.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = items.size();
        if (size == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);

        int first = (int) Math.floor(totalOffset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        for (int k = first; k <= last; k++) {
            if (!loop && (k < 0 || k >= size)) {
                continue;
            }
            String text = items.get(((k % size) + size) % size);
            float y = centerY + k * itemHeight - totalOffset;
            float distance = Math.abs(y - centerY);
            Paint paint = distance < itemHeight / 2 ? paintCenter : paintOuter;
            // Entries fade towards the edges of the wheel.
            int alpha = (int) (255 * Math.max(0f, 1f - distance / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f))));
            paint.setAlpha(Math.max(alpha, 40));
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                finishSettling();
                downY = y;
                lastY = y;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    totalOffset += lastY - y;
                    if (!loop) {
                        totalOffset = Math.max(0, Math.min(totalOffset, (items.size() - 1) * itemHeight));
                    }
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // A fling carries the wheel on for about a third of a second at its speed.
                    float projected = totalOffset - velocityTracker.getYVelocity() * 0.3f;
                    target = Math.round(projected / itemHeight);
                } else {
                    // A tap on an entry above or below the middle brings that entry to the middle.
                    target = Math.round(totalOffset / itemHeight) + Math.round((y - getHeight() / 2f) / itemHeight);
                    performClick();
                }
                recycleVelocityTracker();
                settle(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                settle(Math.round(totalOffset / itemHeight));
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Selects the entry at wheel position target at once (and tells the listener), then scrolls
     * the wheel there.
     */
    private void settle(int target) {
        if (!loop) {
            target = Math.max(0, Math.min(target, items.size() - 1));
        }
        selectedItem = normalize(target);
        int from = Math.round(totalOffset);
        int to = Math.round(target * itemHeight);
        scroller.startScroll(0, from, 0, to - from, SETTLE_DURATION);
        postInvalidateOnAnimation();
        if (listener != null) {
            listener.onItemSelect(selectedItem);
        }
    }

    private void finishSettling() {
        scroller.forceFinished(true);
        // Back within one turn of the wheel; a looping wheel looks the same.
        totalOffset = selectedItem * itemHeight;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            totalOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                totalOffset = selectedItem * itemHeight;
            }
            postInvalidateOnAnimation();
        }
    }
}
