/*
 * Dialog click handler that clears the Weibo access token, token secret and user name in
 * SettingsActivity, saving the token pair and then the name, and finally asks the activity to
 * refresh its Weibo state.
 */
package com.dravenex.boringkiller.ui;

import android.content.DialogInterface;

class ResetSettingsListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    ResetSettingsListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.accessToken = "";
        this.activity.tokenSecret = "";
        this.activity.saveWeiboToken();
        this.activity.userName = "";
        this.activity.saveWeiboUserName();
        this.activity.updateWeiboState();
    }
}
