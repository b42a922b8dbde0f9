/*
 * Hosts the Weibo authorization page. onCreate sets the layout, keeps itself as context, sets up
 * the views and starts AuthUrlTask, which fills webView once the URL is built. The ad view is
 * hidden, and progressDialog gets the loading message that AuthWebViewClient shows.
 */
package com.dravenex.boringkiller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dravenex.boringkiller.R;

public class WebViewActivity extends BaseTabActivity {
	
	WebView webView;	
	Context context;

	@Override
	protected void initViews() {
		super.initViews();
		webView = (WebView) this.findViewById(R.id.webView);
		youmiAdView.setVisibility(View.GONE);
		
		progressDialog.setMessage(this.getString(R.string.weibo_token_loading));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);	
		
		context = this;

    	initViews();

    	AuthUrlTask atask = new AuthUrlTask(this);
    	atask.execute((Object[]) null);
	}
}
