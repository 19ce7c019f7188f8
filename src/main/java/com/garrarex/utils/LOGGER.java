/*
 * Thin static wrappers that pass a tag and a message straight to android.util.Log at debug,
 * verbose or error level.
 */
package com.garrarex.utils;

import android.util.Log;

/**
 * @see 日志工具
 */
public class LOGGER {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
