/*
 * Handles a click in ContentActivity's brightness dialog by calling saveBrightness and then
 * dismissing brightnessDialog.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener{

    final ContentActivity activity;

    DismissClickListener(ContentActivity activity)
    {
        super();
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
			// The brightness is saved before the dialog closes.
			activity.saveBrightness();
			activity.brightnessDialog.dismiss();
		}
}
