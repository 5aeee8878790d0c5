/*
 * Resolves the regular and semibold Open Sans typefaces from asset font paths by passing each
 * lookup to FontCache with the caller's context.
 */
package seltavio.seltavio.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class Font {

    public static Typeface opensansSemibold(Context context){
        return FontCache.getTypeface("fonts/open-sans.semibold.ttf", context);
    }

    public static Typeface opensans(Context context){
        return FontCache.getTypeface("fonts/open-sans.regular.ttf", context);
    }

}
