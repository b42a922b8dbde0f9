/*
 * Leaves LaunchActivity for ContentActivity: it starts ContentActivity and then finishes the
 * launch screen, so Back does not return to it.
 */
package com.dravenex.boringkiller.ui;

import android.content.Intent;

class LaunchRunnable implements Runnable {
	
    final LaunchActivity activity;

    LaunchRunnable(LaunchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(activity, ContentActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
