/*
 * Reads pixel sizes from the context's display metrics and converts dp to pixels.
 */
package com.lannovio.parkplus.utils;

import android.content.Context;

/**
 * Screen metrics in pixels.
 */
public class DensityUtil {

    public static int getWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5
        // gives 28px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
