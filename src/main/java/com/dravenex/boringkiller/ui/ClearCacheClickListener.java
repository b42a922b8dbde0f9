/*
 * Dialog click handler that, on any button, toggles ContentActivity's read mode and then starts an
 * OfflineLoadTask, passing the activity both to the task's constructor and as its parameter.
 */
package com.dravenex.boringkiller.ui;

import android.content.Context;
import android.content.DialogInterface;

class ClearCacheClickListener implements DialogInterface.OnClickListener {
    final ContentActivity activity;

    ClearCacheClickListener(ContentActivity contentActivity) {
        this.activity = contentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.toggleReadMode();
        new OfflineLoadTask(this.activity).execute(new Context[]{this.activity});
    }
}
