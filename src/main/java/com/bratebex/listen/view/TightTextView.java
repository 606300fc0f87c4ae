/*
 * A text view that, when its width is not fixed, shrinks to the width of its widest laid-out line
 * plus padding. Without this, a wrapped multi-line text would keep the full width it was offered.
 */
package com.bratebex.listen.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TightTextView extends AppCompatTextView {

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Narrows the view to its widest line when the width is not fixed
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An EXACTLY width is respected as it is; only WRAP_CONTENT-style measuring is tightened.
        if (widthMode != MeasureSpec.EXACTLY) {
            Layout layout = getLayout();
            if (layout != null) {
                float max_width = 0.0f;
                int lines = layout.getLineCount();
                for (int i = 0; i < lines; i++) {
                    if (layout.getLineWidth(i) > max_width) {
                        max_width = layout.getLineWidth(i);
                    }
                }
                // For example, a widest line of 120.3 px with 8 px of padding on each side gives
                // ceil(120.3) + 16 = 137.
                int width = (int) Math.ceil(max_width) +
                        getCompoundPaddingLeft() + getCompoundPaddingRight();
                // It measures again only when this makes the view narrower. AT_MOST keeps the
                // lines wrapping within the new width, and the second measure re-lays out the text
                // at that width.
                if (width < getMeasuredWidth()) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
