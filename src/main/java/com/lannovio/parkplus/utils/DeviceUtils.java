/*
 * Reads the app's version name and manifest meta-data values through the PackageManager, and
 * passes screen size queries on to DensityUtil.
 */
package com.lannovio.parkplus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * App version, manifest meta-data and screen size.
 */
public class DeviceUtils {

    public static String getVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is an empty string, not null, when the app's own package cannot be
            // looked up.
            return "";
        }
    }

    public static String getAppMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // Meta-data values can be numbers or booleans, so toString returns them as text; a
                // missing key, missing meta-data or failed lookup gives null.
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getScreenWidth(Context ctx) {
        return DensityUtil.getWidth(ctx);
    }

    public static int getScreenHeight(Context ctx) {
        return DensityUtil.getHeight(ctx);
    }
}
