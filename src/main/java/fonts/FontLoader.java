package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from its assets, by file name, once, and hands them out by that name.
 */
public final class FontLoader {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private FontLoader() {
    }

    /** Loads the font file of the assets, unless it is loaded already; null when it can't be read. */
    public static synchronized Typeface load(Context context, String file) {
        Typeface typeface = typefaces.get(file);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), file);
                typefaces.put(file, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }

    /** A font loaded before, or the default one. */
    public static synchronized Typeface getTypeface(String file) {
        Typeface typeface = typefaces.get(file);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
