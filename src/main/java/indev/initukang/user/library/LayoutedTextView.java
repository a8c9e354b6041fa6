package indev.initukang.user.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The TextView that holds a job item's full note. JobAdapter reads its getLineCount() once it has
 * been laid out (in a post) to decide whether the short view and its More/Less toggle are needed.
 */
public class LayoutedTextView extends AppCompatTextView {

    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
