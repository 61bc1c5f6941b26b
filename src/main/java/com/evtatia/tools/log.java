package com.evtatia.tools;

import android.util.Log;

/**
 * Log output of the evtatia tools under one tag.
 */
public class log {

	/**
	 * Every message goes out under this one tag, so logcat can filter by it.
	 */
	private static final String TAG = "evtatia";

	public static void Cat(String msg) {
		Log.i(TAG, msg);
	}

	public static void Warnning(String msg) {
		Log.w(TAG, msg);
	}

	public static void Error(String msg) {
		Log.e(TAG, msg);
	}
}
