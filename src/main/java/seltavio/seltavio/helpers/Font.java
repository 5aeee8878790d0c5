package seltavio.seltavio.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Both helpers resolve fonts through FontCache; each path must match an existing font file
 * exactly.
 */
public class Font {

    public static Typeface opensansSemibold(Context context){
        Typeface font = FontCache.getTypeface("fonts/open-sans.semibold.ttf", context);
        return font;
    }

    public static Typeface opensans(Context context){
        Typeface font = FontCache.getTypeface("fonts/open-sans.regular.ttf", context);
        return font;
    }

}
