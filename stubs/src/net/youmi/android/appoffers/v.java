package net.youmi.android.appoffers;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Youmi offers SDK (it can't be had here): set-up does nothing, and opening the
 * offers wall only says that no offers wall is here. No offer earns points.
 */
public class v {
	public static void a(Context context, String appId, String appSecret) {
	}

	public static void a(Context context, int type) {
		Toast.makeText(context, "Offers wall (stand-in): no offers here", Toast.LENGTH_LONG).show();
	}
}
