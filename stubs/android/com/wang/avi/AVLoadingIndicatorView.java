// Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView), which no Maven
// repository here serves. Written from the app's call sites: a View (usable from XML) that draws a
// spinning ring of dots while it is visible, with
//   show() / hide()                 - VISIBLE / GONE at once;
//   smoothToShow() / smoothToHide() - the same visibility change, at once, with a short fade.
// Optional XML attribute, read by name when the layout declares it: indicatorColor (a colour or a
// colour reference; default white).
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 8;
    private static final long TURN_MILLIS = 1000L;
    private static final long FADE_MILLIS = 200L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(readColor(context, attrs, Color.WHITE));
    }

    private static int readColor(Context context, AttributeSet attrs, int fallback) {
        if (attrs == null) {
            return fallback;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!"indicatorColor".equals(attrs.getAttributeName(i))) {
                continue;
            }
            int ref = attrs.getAttributeResourceValue(i, 0);
            try {
                if (ref != 0) {
                    return context.getResources().getColor(ref, context.getTheme());
                }
                String raw = attrs.getAttributeValue(i);
                if (raw != null && raw.startsWith("#")) {
                    return Color.parseColor(raw);
                }
                return attrs.getAttributeIntValue(i, fallback);
            } catch (RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public void show() {
        clearAnimation();
        setVisibility(VISIBLE);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        boolean wasShown = getVisibility() == VISIBLE;
        clearAnimation();
        setVisibility(VISIBLE);
        if (!wasShown) {
            startAnimation(fade(0f, 1f));
        }
    }

    public void smoothToHide() {
        boolean wasShown = getVisibility() == VISIBLE;
        clearAnimation();
        // The state changes at once; the parent keeps drawing the animating view while it fades.
        setVisibility(GONE);
        if (wasShown && isAttachedToWindow()) {
            startAnimation(fade(1f, 0f));
        }
    }

    private static Animation fade(float from, float to) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(FADE_MILLIS);
        return a;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = Math.round(36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(fallback + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(fallback + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float dot = size / 10f;
        float ring = size / 2f - dot;
        long now = AnimationUtils.currentAnimationTimeMillis();
        int lead = (int) ((now % TURN_MILLIS) * DOTS / TURN_MILLIS);
        int baseAlpha = Color.alpha(paint.getColor());
        for (int i = 0; i < DOTS; i++) {
            // The leading dot is full size and opaque; the ones behind it shrink and fade.
            int behind = (lead - i + DOTS) % DOTS;
            float scale = 1f - behind * 0.08f;
            paint.setAlpha(Math.max(40, baseAlpha - behind * 26));
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)), cy + (float) (ring * Math.sin(angle)),
                    dot * scale, paint);
        }
        paint.setAlpha(baseAlpha);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
