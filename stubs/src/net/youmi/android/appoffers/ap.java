package net.youmi.android.appoffers;

import android.content.Context;

/**
 * Stand-in for the Youmi offers SDK's points balance (it can't be had here). The balance is a
 * purchase check: it answers 0 (unpaid). Only a test sets points; nothing in the app does.
 */
public class ap {
	public static int points = 0;

	public static int a(Context context) {
		return points;
	}
}
