/*
 * Reports a WebView's loading progress to FavoriteItemActivity and hides the activity's progress
 * layout once loading reaches 100.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {
    final FavoriteItemActivity activity;

    ProgressWebChromeClient(FavoriteItemActivity favoriteItemActivity) {
        this.activity = favoriteItemActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The WebView's 0 to 100 progress is scaled by 100, so 42 becomes 4200 and a finished load
        // becomes 10000.
        this.activity.setProgress(newProgress * 100);
        if (newProgress == 100) {
            this.activity.progressLayout.setVisibility(View.GONE);
        }
    }
}
