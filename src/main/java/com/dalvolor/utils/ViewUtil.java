/*
 * Reads screen width, height and density from the context's display metrics. All sizes are in
 * pixels, and dp is converted by rounding dp times density.
 */
package com.dalvolor.utils;

import android.content.Context;

public class ViewUtil {
    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** For example, 10 dp at density 1.5 is 15 px. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
