/*
 * Shows short toasts through one shared static Toast, so each new text cancels the toast still on
 * screen before its own appears; a null context shows nothing.
 */
package com.lannovio.parkplus.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a new text replaces the toast still on screen.
 */
public class CustomToast {

    private static Toast mToast;

    public static void showToast(Context ctx, String text) {
        if (ctx == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the static toast from holding on to an Activity.
        mToast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showToast(Context ctx, int resId) {
        if (ctx != null) {
            showToast(ctx, ctx.getString(resId));
        }
    }
}
