/*
 * Reports load progress to WebViewActivity's progress bar, scaling 0–100 to the window's 0–10000
 * range (50 becomes 5000), and hides progressLayout once progress reaches 100.
 */
package com.dravenex.boringkiller.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        activity.setProgress(newProgress * 100); //Make the bar disappear after URL is loaded
        if (newProgress == 100){
        	activity.progressLayout.setVisibility(View.GONE);
        }
    }
}
