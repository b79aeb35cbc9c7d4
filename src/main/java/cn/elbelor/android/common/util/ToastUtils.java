/*
 * Shows the given text as a short-duration toast in the given context.
 */
package cn.elbelor.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
