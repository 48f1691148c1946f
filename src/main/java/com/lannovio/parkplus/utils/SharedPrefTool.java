package com.lannovio.parkplus.utils;

import android.content.Context;

/**
 * Values kept in a named SharedPreferences file. Missing values read as null and 0.
 */
public class SharedPrefTool {

    public static String getString(Context ctx, String file, String key) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveString(Context ctx, String file, String key, String value) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static long getLong(Context ctx, String file, String key) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void saveLong(Context ctx, String file, String key, long value) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static void deleteAllString(Context ctx, String file) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
