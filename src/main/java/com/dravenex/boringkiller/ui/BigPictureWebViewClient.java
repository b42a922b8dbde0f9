/*
 * Intercepts every link in a favorite item's web view. A link containing "BigPicture" opens the
 * URL given at construction via showBigImage, and returning true keeps the web view from
 * navigating anywhere.
 */
package com.dravenex.boringkiller.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BigPictureWebViewClient extends WebViewClient {
    private String url;


    public BigPictureWebViewClient(FavoriteItemActivity activity,String url)
    {
        super();
        this.url = url;
        this.activity = activity;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.contains("BigPicture"))
            activity.showBigImage(this.url);
        return true;
    }

    final FavoriteItemActivity activity;
}
