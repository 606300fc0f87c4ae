/*
 * A text view whose font name comes from the first attribute of its DynamicTextView styleable, or
 * from android:tag when that is unset. The name is resolved the same way as in AimSwitch, as a
 * string resource name first and otherwise as a literal font name.
 */
package com.bratebex.listen.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import uk.co.freeradio.R;

import fonts.FontLoader;

public class DynamicTextView extends AppCompatTextView {

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynamicTextView, 0, 0);
        // Index 0 is the first attribute declared in the DynamicTextView styleable. The array is
        // recycled at once because only this one string is needed.
        String figger = a.getString(0);
        a.recycle();
        String av = figger != null ? figger : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        if (av!= null) {
            try {
                String f = av.replace("@", "");
                int res = context.getResources().getIdentifier(f, "string", context.getPackageName());
                Typeface t;
                if (res == 0) {
                    t = FontLoader.getTypeface(f);
                } else {
                    t = FontLoader.getTypeface(context.getString(res));
                }
                // The result from FontLoader is applied without a null check, unlike in AimSwitch.
                setTypeface(t);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
