/*
 * Scales dp to pixels by the display's dpi over the 160 baseline: at 480 dpi, 10 dp becomes 30 px.
 */
package com.telvenor.waveunlock.lib;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
