// Stand-in for the Toasty toast library (es.dmoral.toasty.Toasty), which no Maven repository here
// serves. Written from the app's call sites only: every method builds and returns a real
// android.widget.Toast (the caller calls show()) whose view is a coloured, rounded box with an
// optional glyph icon and the message. The text is also given to the Toast itself, so
// Toast-inspecting tools (e.g. Robolectric's ShadowToast) see the message.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds a Toast on each call and returns it unshown. Its custom view is a rounded box in one of
 * five fixed colours, holding an optional white ring with a single character and then the message.
 * The library's own layouts, icon drawables and Toasty.Config settings play no part here. The text
 * is also passed to Toast.makeText, so the Toast itself carries the message.
 */
public final class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static final int COLOR_ERROR = 0xFFD32F2F;
    private static final int COLOR_WARNING = 0xFFF5A623;
    private static final int COLOR_SUCCESS = 0xFF2E7D32;
    private static final int COLOR_INFO = 0xFF1E63B5;
    private static final int COLOR_NORMAL = 0xFF3A3F44;

    private Toasty() {
    }

    // ---- error ----------------------------------------------------------------------------

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT, true);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, COLOR_ERROR, withIcon ? "\u2715" : null);
    }

    // ---- warning --------------------------------------------------------------------------

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, COLOR_WARNING, withIcon ? "!" : null);
    }

    // ---- success / info (same shapes, other colours) ---------------------------------------

    public static Toast success(Context context, CharSequence message, int duration) {
        return success(context, message, duration, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, COLOR_SUCCESS, withIcon ? "\u2713" : null);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, COLOR_INFO, withIcon ? "i" : null);
    }

    // ---- normal: no icon --------------------------------------------------------------------

    public static Toast normal(Context context, CharSequence message, int duration) {
        return build(context, message, duration, COLOR_NORMAL, null);
    }

    // ---- building ---------------------------------------------------------------------------

    private static Toast build(Context context, CharSequence message, int duration, int background, String glyph) {
        // Kotlin callers pass nullable strings; a null message becomes an empty toast, not a crash.
        CharSequence text = message == null ? "" : message;
        int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, length);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int padH = dp(context, 16);
        int padV = dp(context, 10);
        box.setPadding(padH, padV, padH, padV);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(dp(context, 22));
        box.setBackground(shape);

        if (glyph != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(new GlyphDrawable(glyph));
            int size = dp(context, 22);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = dp(context, 10);
            box.addView(icon, lp);
        }

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        box.addView(label, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        toast.setView(box);
        toast.setDuration(length);
        return toast;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** A white ring with one centred character in it, drawn at whatever bounds it gets. */
    private static final class GlyphDrawable extends Drawable {
        private final String glyph;
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphDrawable(String glyph) {
            this.glyph = glyph;
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.WHITE);
            letter.setColor(Color.WHITE);
            letter.setTextAlign(Paint.Align.CENTER);
            letter.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float size = Math.min(b.width(), b.height());
            if (size <= 0) {
                return;
            }
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float stroke = Math.max(1f, size / 11f);
            ring.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, size / 2f - stroke, ring);
            letter.setTextSize(size * 0.55f);
            Paint.FontMetrics fm = letter.getFontMetrics();
            canvas.drawText(glyph, cx, cy - (fm.ascent + fm.descent) / 2f, letter);
        }

        @Override
        public void setAlpha(int alpha) {
            ring.setAlpha(alpha);
            letter.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            ring.setColorFilter(colorFilter);
            letter.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
