/*
 * Click handler that hides ContentActivity's networkErrorView with GONE, so the banner is taken
 * out of the layout and leaves no gap.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;

class CloseBannerListener implements View.OnClickListener {
    final ContentActivity activity;

    CloseBannerListener(ContentActivity contentActivity) {
        this.activity = contentActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.networkErrorView.setVisibility(View.GONE);
    }
}
