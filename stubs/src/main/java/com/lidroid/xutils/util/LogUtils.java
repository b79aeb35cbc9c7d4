// Stand-in for xUtils 2 (not served by any reachable registry): logging.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void e(String msg) {
		// Fixed tag; xUtils tags by caller.
		Log.e("xUtils", String.valueOf(msg));
	}
}
