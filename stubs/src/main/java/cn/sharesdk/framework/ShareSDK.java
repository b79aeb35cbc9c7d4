// Compile-level stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework); the app never starts a share.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, unlike ShareSDK, which shuts the SDK down.
	 */
	public static void stopSDK(Context context) {
	}
}
