/*
 * Completes the OAuth exchange inside WebViewActivity's web view. Every link the page follows is
 * checked for an oauth_verifier query parameter; when one appears, the shared WeiboClient turns it
 * into an access token. The token and secret are then stored on the activity and saved, and the
 * activity returns RESULT_OK and finishes. If the exchange throws, progressDialog is dismissed and
 * alertDialog shows the exception text instead. URLs without a verifier fall through to the
 * default WebViewClient handling.
 */
package com.dravenex.boringkiller.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldador.signing.WeiboClient;

class AuthWebViewClient extends WebViewClient {

    final WebViewActivity activity;

    AuthWebViewClient(WebViewActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
	public void onPageFinished (WebView view, String url){
		super.onPageFinished(view, url);		
		// A URL ending in "#" shows progressDialog. It is dismissed when the exchange ends.
		if (url.endsWith("#")){
			activity.progressDialog.show();
		}
	}
    
    @Override
	public void onPageStarted (WebView view, String url, Bitmap favicon){
		super.onPageStarted(view, url, favicon);
	}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Uri uri = Uri.parse(url);
        // the query holds the OAuth token and verifier, so it is left out of the log
        Log.v("Boringkiller", "shouldOverrideUrlLoading url=" + uri.buildUpon().clearQuery().build());
        // getQueryParameter gives null when the parameter is absent, which is the case for
        // ordinary page links.
        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
        if (oauthVerifier != null)
        {
            WeiboClient weiboClient = WeiboClient.getInstance();
            // The verifier is stored on the same singleton that generateAccessToken is then called
            // on.
            weiboClient.setOauthVerifier(oauthVerifier);
            try
            {
                weiboClient.generateAccessToken(activity.context, null);
                activity.accessToken = weiboClient.getAccessToken().getToken();
                activity.tokenSecret = weiboClient.getAccessToken().getSecret();
                activity.saveWeiboToken();
                // setResult comes before finish so that SettingsActivity's onActivityResult, which
                // started this screen with request code 1, receives RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                if(activity.progressDialog != null && activity.progressDialog.isShowing()){
                	activity.progressDialog.dismiss();
                }   
                activity.finish();
                return true;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                activity.progressDialog.dismiss();
                activity.alertDialog.setMessage(exception.toString());
                activity.alertDialog.show();
            }
        }
        // Reached when there is no verifier or the exchange failed; the default returns false, so
        // the page loads normally.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
