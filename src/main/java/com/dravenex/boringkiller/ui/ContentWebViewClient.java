/*
 * Intercepts link clicks in ContentActivity's web view. Each URL is logged, and one containing
 * "BigPicture" triggers showCurrentBigImage. Every link returns true, so the web view never
 * navigates away from the loaded content.
 */
package com.dravenex.boringkiller.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ContentWebViewClient extends WebViewClient {

    final ContentActivity activity;

    ContentWebViewClient(ContentActivity activity)
    {
        super();
        this.activity = activity;
    }

    
    @Override
	public void onPageStarted (WebView view, String url, Bitmap favicon){
		super.onPageStarted(view, url, favicon);
	}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.v("Boringkiller", "url = " + url);
        if (url.contains("BigPicture"))
        	activity.showCurrentBigImage();
        	
        return true;       
    }
}
