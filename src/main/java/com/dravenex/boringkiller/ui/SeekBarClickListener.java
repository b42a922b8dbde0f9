/*
 * Resets ContentActivity's brightness to the system value on click. The seek bar position, the
 * applied brightness and the brightness field all take getSystemBrightness, which is called once
 * for each.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;
import android.widget.SeekBar;

class SeekBarClickListener implements View.OnClickListener{
	
    final ContentActivity activity;
	private final SeekBar seekBar;

    SeekBarClickListener(ContentActivity activity,SeekBar seekBar)
    {
        this.activity = activity;
        this.seekBar = seekBar;		
    }

	@Override
	public void onClick(View v) {
		seekBar.setProgress(activity.getSystemBrightness());
		activity.setBrightness(activity.getSystemBrightness());
		activity.brightness = activity.getSystemBrightness();
	}
}
