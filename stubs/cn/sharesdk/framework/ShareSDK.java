// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), not the real library. The stand-in
// shares through Android's own chooser (OnekeyShare.show), so there is no SDK to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * This stub's initSDK does nothing, while ShareSDK's initSDK starts up the library.
	 */
	public static void initSDK(Context context) {
		// Nothing to set up: no platform accounts or app keys are used.
	}
}
