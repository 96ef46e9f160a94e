// Stand-in for ShareSDK (social sharing service, not served by any registry): only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Sharing goes through Android's share sheet, which needs no set-up. */
	public static void initSDK(Context context) {
	}
}
