package com.lannovio.parkplus.utils;

import android.util.Log;

/**
 * Per-class debug logger, tagged with the class's simple name.
 */
public class DebugTool {

    private final String tag;

    private DebugTool(String tag) {
        this.tag = tag;
    }

    public static DebugTool getLogger(Class<?> clazz) {
        return new DebugTool(clazz.getSimpleName());
    }

    public void debug(String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
