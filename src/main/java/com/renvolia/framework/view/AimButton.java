package com.renvolia.framework.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import fonts.FontLoader;

/**
 * Button whose android:tag names its font (a string resource reference or a font file name),
 * as the app's other text views do.
 */
public class AimButton extends AppCompatButton {

    public AimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        String v = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        if (v != null) {
            String f = v.replace("@", "");
            int res = context.getResources().getIdentifier(f, "string", context.getPackageName());
            Typeface t = FontLoader.getTypeface(res == 0 ? f : context.getString(res));
            if (t != null) {
                setTypeface(t);
            }
        }
    }
}
