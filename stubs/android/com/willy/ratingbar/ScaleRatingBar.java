// Stand-in for ScaleRatingBar (com.willy.ratingbar.ScaleRatingBar), which no Maven repository here
// serves. Written from the app's call sites (review screens, adapter/ReviewListAdapter.java): a
// star rating View, usable from XML, that holds, draws and reports its rating.
//   getRating() / setRating(float)  - Kotlin `rating`; the value is kept within 0..numStars and a
//                                      fractional value draws a partly filled star;
//   isIndicator() / setIndicator(b) - Kotlin `isIndicator`; an indicator only shows its rating;
// otherwise a tap or drag sets the rating, rounded up to the step size (whole stars by default);
// the touched star briefly grows.
// Optional XML attributes, read by name when the layout declares them: srb_numStars,
// srb_rating, srb_stepSize, srb_isIndicator, srb_starWidth, srb_starPadding,
// srb_drawableFilled, srb_drawableEmpty.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a star rating clamped to 0..numStars, sets it from taps and drags by mapping the touch x
 * to a star cell and rounding up to the step size, and draws each star as a filled part clipped
 * over an empty one, taken from the two XML drawables when both are given or else from a painted
 * ten-point path. Attributes are read by name from the raw AttributeSet, so values set only
 * through a style or theme are not seen, unlike the library, which reads styled attributes. A
 * rating change only triggers a redraw: no rating-change listener is notified, unlike the
 * library's setOnRatingChangeListener.
 */
public class ScaleRatingBar extends View {

    private static final long GROW_MILLIS = 180L;

    private int numStars = 5;
    private float rating;
    private float stepSize = 1f;
    private boolean indicator;
    private int starSize;
    private int starPadding;
    private Drawable filledDrawable;
    private Drawable emptyDrawable;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int grownStar = -1;
    private long grownAt;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = Math.round(28 * density);
        starPadding = Math.round(4 * density);
        filledPaint.setColor(0xFFFFB400);
        emptyPaint.setColor(0xFFDADCE0);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        setClickable(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            try {
                switch (name) {
                    case "srb_numStars":
                        numStars = Math.max(1, attrs.getAttributeIntValue(i, numStars));
                        break;
                    case "srb_rating":
                        rating = attrs.getAttributeFloatValue(i, rating);
                        break;
                    case "srb_stepSize":
                        float step = attrs.getAttributeFloatValue(i, stepSize);
                        if (step > 0f) {
                            stepSize = step;
                        }
                        break;
                    case "srb_isIndicator":
                        indicator = attrs.getAttributeBooleanValue(i, false);
                        break;
                    case "srb_starWidth":
                        starSize = Math.round(dimension(context, attrs, i, starSize, density));
                        break;
                    case "srb_starPadding":
                        starPadding = Math.round(dimension(context, attrs, i, starPadding, density));
                        break;
                    case "srb_drawableFilled":
                        filledDrawable = drawable(context, attrs, i);
                        break;
                    case "srb_drawableEmpty":
                        emptyDrawable = drawable(context, attrs, i);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException ignored) {
                // A value of an unexpected kind keeps the default.
            }
        }
        rating = clamp(rating);
    }

    private static Drawable drawable(Context context, AttributeSet attrs, int index) {
        int ref = attrs.getAttributeResourceValue(index, 0);
        return ref == 0 ? null : context.getDrawable(ref);
    }

    private static float dimension(Context context, AttributeSet attrs, int index, float fallback, float density) {
        int ref = attrs.getAttributeResourceValue(index, 0);
        if (ref != 0) {
            return context.getResources().getDimension(ref);
        }
        String raw = attrs.getAttributeValue(index);
        if (raw == null) {
            return fallback;
        }
        String number = raw.replaceAll("[a-z]+$", "");
        float value = Float.parseFloat(number);
        return raw.endsWith("px") ? value : value * density;
    }

    // ---- the members the app uses --------------------------------------------------------------

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        float value = clamp(rating);
        if (value != this.rating) {
            this.rating = value;
            invalidate();
        }
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    // ---- rating logic ---------------------------------------------------------------------------

    private float clamp(float value) {
        if (Float.isNaN(value) || value < 0f) {
            return 0f;
        }
        return Math.min(value, numStars);
    }

    private float ratingAt(float x) {
        float cell = starSize + starPadding;
        float raw = (x - getPaddingLeft() + starPadding / 2f) / cell;
        int whole = (int) Math.floor(raw);
        float inStar = (raw - whole) * cell - starPadding / 2f;
        float fraction = Math.max(0f, Math.min(1f, inStar / starSize));
        float exact = whole + fraction;
        float stepped = (float) Math.ceil(exact / stepSize - 1e-4) * stepSize;
        return clamp(stepped);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float value = ratingAt(event.getX());
                if (value != rating) {
                    rating = value;
                    grownStar = Math.max(0, (int) Math.ceil(value) - 1);
                    grownAt = SystemClock.uptimeMillis();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ---- drawing --------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = numStars * starSize + (numStars - 1) * starPadding + getPaddingLeft() + getPaddingRight();
        int h = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2);
        long age = SystemClock.uptimeMillis() - grownAt;
        boolean growing = grownStar >= 0 && age < GROW_MILLIS;
        for (int i = 0; i < numStars; i++) {
            int left = getPaddingLeft() + i * (starSize + starPadding);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            float scale = 1f;
            if (growing && i == grownStar) {
                scale = 1f + 0.25f * (float) Math.sin(Math.PI * age / GROW_MILLIS);
            }
            canvas.save();
            canvas.scale(scale, scale, left + starSize / 2f, top + starSize / 2f);
            drawStar(canvas, left, top, fill);
            canvas.restore();
        }
        if (growing) {
            postInvalidateOnAnimation();
        } else {
            grownStar = -1;
        }
    }

    private void drawStar(Canvas canvas, int left, int top, float fill) {
        int right = left + starSize;
        int bottom = top + starSize;
        int split = left + Math.round(starSize * fill);
        if (filledDrawable != null && emptyDrawable != null) {
            emptyDrawable.setBounds(left, top, right, bottom);
            filledDrawable.setBounds(left, top, right, bottom);
            if (fill < 1f) {
                emptyDrawable.draw(canvas);
            }
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, split, bottom);
                filledDrawable.draw(canvas);
                canvas.restore();
            }
            return;
        }
        buildStar(left, top);
        if (fill < 1f) {
            canvas.drawPath(star, emptyPaint);
        }
        if (fill > 0f) {
            canvas.save();
            canvas.clipRect(left, top, split, bottom);
            canvas.drawPath(star, filledPaint);
            canvas.restore();
        }
    }

    private void buildStar(int left, int top) {
        star.reset();
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f + starSize * 0.04f;
        float outer = starSize / 2f;
        float inner = outer * 0.45f;
        for (int p = 0; p < 10; p++) {
            double angle = -Math.PI / 2 + p * Math.PI / 5;
            float r = (p % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
