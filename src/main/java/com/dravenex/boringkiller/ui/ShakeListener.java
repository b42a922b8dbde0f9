/*
 * Shake callback for ContentActivity: when the pager holds pages, it asks for more content, plays
 * the selected sound if its index has a resource, and then moves one page forward.
 */
package com.dravenex.boringkiller.ui;

import android.util.Log;

import com.dravenex.boringkiller.audio.SoundPlayer;
import com.dravenex.boringkiller.callback.Callback;

class ShakeListener implements Callback {
    final ContentActivity activity;

    ShakeListener(ContentActivity contentActivity) {
        this.activity = contentActivity;
    }

    @Override
    public void run() {
        Log.v("Boringkiller", "onShake");
        // With no pages, a shake does nothing at all, not even the sound.
        if (this.activity.pageView.getPageCount() != 0) {
            this.activity.loadMore();
            if (this.activity.soundIndex < this.activity.soundResIds.length) {
                SoundPlayer.stopPlayer(this.activity);
                SoundPlayer.playResource(this.activity, this.activity.soundResIds[this.activity.soundIndex], 3.0f);
            }
            this.activity.pageView.nextPage();
        }
    }
}
