package indev.initukang.user.library;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in the given font and colour (a "#rrggbb" string). A null typeface
 * keeps the font of the text, so only the colour changes.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;
    private final int color;

    public CustomTypefaceSpan(String family, Typeface type, String color) {
        super(family);
        this.newType = type;
        this.color = Color.parseColor(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType, color);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType, color);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf, int color) {
        paint.setColor(color);
        if (tf != null) {
            paint.setTypeface(tf);
        }
    }
}
