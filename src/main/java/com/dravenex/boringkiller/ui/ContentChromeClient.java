package com.dravenex.boringkiller.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ContentChromeClient extends WebChromeClient {

    final ContentActivity activity;

    ContentChromeClient(ContentActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // Activity progress runs 0 to 10000, so the WebView's 0 to 100 is scaled by 100; 100%
        // gives 10000.
        activity.setProgress(newProgress * 100); //Make the bar disappear after URL is loaded
        // button2bImage becomes clickable only once the page reports 100.
        if (newProgress == 100){
        	activity.button2bImage.setClickable(true);
        }
    }
}
