package com.brasadex.util;

import android.util.Log;

/**
 * Warning log of the pay SDK with a fixed tag.
 */
public class LogUtil {

	private static final String TAG = "brasadex";

	public static void w(Object msg) {
		if (msg instanceof Throwable) {
			Log.w(TAG, "", (Throwable) msg);
		} else {
			Log.w(TAG, String.valueOf(msg));
		}
	}
}
