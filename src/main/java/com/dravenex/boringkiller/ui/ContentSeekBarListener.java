/*
 * Applies the seek bar's value to ContentActivity as the screen brightness while the user drags,
 * and records it in the activity's brightness field.
 */
package com.dravenex.boringkiller.ui;

import android.widget.SeekBar;

class ContentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ContentActivity activity;

    ContentSeekBarListener(ContentActivity contentActivity) {
        this.activity = contentActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code rather than by the user are ignored, so setting the bar's position
        // neither reapplies nor overwrites the brightness.
        if (fromUser) {
            this.activity.setBrightness(progress);
            this.activity.brightness = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
