/*
 * Spinner selection handler for the sound setting: it saves the chosen index each time and plays
 * that sound as a preview, except when the same index is picked again.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dravenex.boringkiller.audio.SoundPlayer;

class SettingsItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingsActivity activity;

    SettingsItemSelectedListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking the index already stored turns off the preview for this call only; the flag is
        // set back to true at the end.
        if (this.activity.soundIndex == position) {
            this.activity.shouldRefresh = false;
        }
        this.activity.soundIndex = position;
        this.activity.saveSoundIndex();
        // An index at or past the end of soundResIds is saved but plays nothing; any playing sound
        // is stopped before the new one starts.
        if (this.activity.shouldRefresh && this.activity.soundIndex < this.activity.soundResIds.length) {
            SoundPlayer.stopPlayer(this.activity);
            SoundPlayer.playResource(this.activity, this.activity.soundResIds[this.activity.soundIndex], 3.0f);
        }
        this.activity.shouldRefresh = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
