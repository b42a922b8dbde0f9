package net.youmi.android;

import android.content.Context;

/**
 * Stand-in for the Youmi ad SDK's set-up call (the SDK can't be had here). It does nothing.
 */
public class af {
	public static void a(Context context, String appId, String appSecret, int interval, boolean test) {
	}
}
