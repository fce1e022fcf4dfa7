/*
 * Thin wrappers over android.util.Log. Each one passes tag and message through String.valueOf, so
 * a null prints as "null" instead of reaching Log as null.
 */
package com.brabetix.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	public static void v(String tag, String msg) {
		Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
