package com.dravenex.boringkiller.ui;

import android.widget.SeekBar;

/**
 * Copies user drags on the seek bar into the activity's screen brightness and its stored
 * brightness value.
 */
class ContentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ContentActivity activity;

    ContentSeekBarListener(ContentActivity contentActivity) {
        this.activity = contentActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags (fromUser) apply; progress set from code leaves brightness untouched.
        if (z) {
            this.activity.setBrightness(i);
            this.activity.brightness = i;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
