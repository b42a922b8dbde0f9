/*
 * Closes ShowImageActivity when the view this listener is attached to is clicked; the clicked view
 * itself is ignored.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final ShowImageActivity activity;

    FinishOnClickListener(ShowImageActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
