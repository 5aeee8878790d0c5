package seltavio.seltavio.helpers;

import android.content.Context;

public class Metric {

    /**
     * Converts dips to pixels, rounded to the nearest pixel.
     */
    public static int GetPixelFromDips(Context context, int dips) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }
}
