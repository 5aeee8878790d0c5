/*
 * Tells tablets from phones by the configuration's screen-size bits.
 */
package seltavio.seltavio.helpers;

import android.content.Context;
import android.content.res.Configuration;

public class AndroidUtil {

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // Masking keeps only the size bits; the large and extra-large values are the highest.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
