/*
 * Reports whether an active network is connected; a null context, a missing ConnectivityManager or
 * no active network all give false.
 */
package com.lannovio.parkplus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Active network check.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
