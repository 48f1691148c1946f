package com.lannovio.parkplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannovio.parkplus.manager.LoginState;

/**
 * Values kept in a named SharedPreferences file of the logged-in member: the file name given ends in "_" and the
 * member id is appended to it. Missing values read as null and 0.
 */
public class SharedPrefTool {

    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file + LoginState.getMemberId(ctx), Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String file, String key) {
        return prefs(ctx, file).getString(key, null);
    }

    public static void saveString(Context ctx, String file, String key, String value) {
        prefs(ctx, file).edit().putString(key, value).commit();
    }

    public static long getLong(Context ctx, String file, String key) {
        return prefs(ctx, file).getLong(key, 0);
    }

    public static void saveLong(Context ctx, String file, String key, long value) {
        prefs(ctx, file).edit().putLong(key, value).commit();
    }

    public static void deleteAllString(Context ctx, String file) {
        prefs(ctx, file).edit().clear().commit();
    }
}
