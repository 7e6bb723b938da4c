/*
 * Holds MyLog, a debug-log call that each caller switches on or off with its own flag.
 */
package com.briririx.takeauto.tools;

import android.util.Log;

/**
 * Small shared helpers.
 */
public class Util {

	/**
	 * Writes msg to the debug log under tag, only when show is true.
	 */
	public static void MyLog(String tag, String msg, boolean show) {
		if (show) {
			Log.d(tag, msg);
		}
	}
}
