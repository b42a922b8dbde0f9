package net.youmi.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Youmi ad banner view (the ad SDK can't be had here): an empty view that holds
 * the banner's place in the layouts. It shows no ads.
 */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
