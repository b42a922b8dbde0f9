/*
 * Fetches an OAuth request token off the UI thread, builds the Weibo authorization URL from it,
 * and then loads that URL into the owning WebViewActivity's webView on the UI thread.
 * doInBackground delegates to buildAuthUrl, and onPostExecute passes the result to loadAuthUrl.
 * The web view is therefore configured only after a URL exists. A failed token request yields
 * null, which leaves the web view untouched.
 */
package com.dravenex.boringkiller.ui;

import android.os.AsyncTask;

import com.taldador.signing.OAuthException;
import com.taldador.signing.SimpleOAuthConsumer;
import com.taldador.signing.WeiboClient;

class AuthUrlTask extends AsyncTask{

    final WebViewActivity activity;

    AuthUrlTask(WebViewActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Returns null when getRequestToken throws OAuthException; the stack trace is printed and no
     * URL is built.
     */
    protected String buildAuthUrl(Void params[])
    {
        SimpleOAuthConsumer requestToken = null;
        WeiboClient weiboClient = WeiboClient.getInstance();
        String authUrl = null;
        try {
        	requestToken = weiboClient.getRequestToken(activity.context, WeiboClient.CONSUMER_KEY,
                    WeiboClient.CONSUMER_SECRET, "weiboandroidsdk://TimeLineActivity2");      	  
            // The callback string passed above is the return address given to the provider; the
            // verifier later comes back as a query parameter that AuthWebViewClient looks for.
            authUrl = WeiboClient.AUTHORIZE_URL + "?display=mobile&oauth_token=" + requestToken.getToken();
		} catch (OAuthException e) {
			e.printStackTrace();
		}
		return authUrl;
    }

    protected void loadAuthUrl(String authUrl)
    {
        if (authUrl != null){
        	activity.webView.getSettings().setJavaScriptEnabled(true);
        	activity.webView.getSettings().setSupportZoom(true);
        	activity.webView.getSettings().setBuiltInZoomControls(true);
        	activity.webView.setWebChromeClient(new WebViewChromeClient(activity));
        	// AuthWebViewClient inspects each navigation for oauth_verifier, so it has to be
        	// installed before loadUrl starts the first page.
        	activity.webView.setWebViewClient(new AuthWebViewClient(activity));
        	activity.webView.loadUrl(authUrl);
        }
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        // execute is called with a null array, so params is null. The cast passes and buildAuthUrl
        // does not read it.
        return buildAuthUrl((Void[])params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        loadAuthUrl((String)obj);
    }
}
