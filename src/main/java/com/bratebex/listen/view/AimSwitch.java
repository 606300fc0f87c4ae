/*
 * A switch that loads its font from the android:tag attribute and applies it bold or normal
 * according to android:textStyle.
 */
package com.bratebex.listen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import fonts.FontLoader;

public class AimSwitch extends SwitchCompat {

    public AimSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        String v = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        if (v != null) {
            // After the "@" is removed, the rest is looked up as a string resource name. If no
            // such resource exists (id 0), the text itself is used as the font name.
            String f = v.replace("@", "");
            int res = context.getResources().getIdentifier(f, "string", context.getPackageName());
            Typeface t;
            if (res == 0) {
                t = FontLoader.getTypeface(f);
            } else {
                t = FontLoader.getTypeface(context.getString(res));
            }
            // When FontLoader finds no font, the switch keeps its default typeface.
            if (t != null) {
                String tStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (tStyle != null) {
                    // The raw attribute holds the style flags; only the exact value "0x1" gives
                    // bold, so "0x3" (bold and italic) falls back to normal.
                    if (tStyle.equals("0x1")) {
                        setTypeface(t, Typeface.BOLD);
                    } else {
                        setTypeface(t, Typeface.NORMAL);
                    }
                } else {
                    setTypeface(t, Typeface.NORMAL);
                }
            }
        }
    }

}
