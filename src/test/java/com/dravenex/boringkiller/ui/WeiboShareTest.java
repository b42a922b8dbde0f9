/*
 * Tests Weibo sharing and login end to end over real HTTP. It records every URL the app opens by
 * swapping the JVM-wide default ProxySelector. login() drives WebViewActivity as a user would:
 * authorize() submits the sign-in form, and the redirect goes to the WebViewClient. share() and
 * dialog() press the share button and read the alert that follows. assertShared() checks which
 * statuses endpoint was hit and that the share count rose by one. Tokens and the user name are
 * read back from the default preferences through prefs().
 */
package com.dravenex.boringkiller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.TestSupport;
import com.taldador.signing.OAuthException;
import com.taldador.signing.WeiboClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Sharing to Weibo, and the Weibo login with its callers. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	// Every URL the app opens with HttpURLConnection, seen through the default ProxySelector.
	final List<String> urls = new CopyOnWriteArrayList<>();
	/**
	 * Saved because the default ProxySelector is JVM-wide. tearDown puts it back so later tests do
	 * not keep recording into this instance's list.
	 */
	final ProxySelector old = ProxySelector.getDefault();

	@Before
	public void setUp() {
		TestSupport.reset();
		// HttpURLConnection asks the default selector which proxy to use for each URL it opens, so
		// every request the app makes lands in urls. NO_PROXY keeps the connection direct.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				urls.add(uri.toString());
				return List.of(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(old);
	}

	@Test
	public void shareWithoutTokenLogsInFirstThenShares() throws Exception {
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
		TestSupport.waitFor(() -> content.pageView.getPageCount() > 1);
		int shares = content.pageView.getCurrentItem().getShareCount();
		// A login left without signing in ends the share's progress dialog.
		content.findViewById(R.id.toolbar_frame_bottom_layout_share).performClick();
		// getNextStartedActivityForResult removes the login intent it returns, so the login read
		// below belongs to the second share.
		shadowOf(content).receiveResult(shadowOf(content).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(content.progressDialog.isShowing());
		content.findViewById(R.id.toolbar_frame_bottom_layout_share).performClick();
		IntentForResult login = shadowOf(content).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
		// login() signs in and stores the tokens before the result is delivered. RESULT_OK then
		// lets the waiting share go ahead.
		String name = login(login.intent);
		shadowOf(content).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertShared(content, shares, dialog(content));
		// the login result also fetched the user's name
		TestSupport.waitFor(() -> name.equals(prefs().getString("com.weibo.android.username", "")));
	}

	@Test
	public void shareUploadsPictureElsePostsTextAndShowsErrors() throws Exception {
		// Signing in before ContentActivity exists means its shares find a stored token and post
		// without opening a login screen.
		login(new Intent());
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
		TestSupport.waitFor(() -> content.pageView.getPageCount() > 1);
		// neighbouring items alternate with and without a share picture: both branches run
		Set<Boolean> kinds = new HashSet<>();
		// Pages 0 and 1 are shared in turn, and kinds gathers whether each had a share picture.
		for (int page = 0; page < 2; page++) {
			content.pageView.snapToPage(page);
			kinds.add(content.pageView.getCurrentItem().getSharePic().isEmpty());
			int shares = content.pageView.getCurrentItem().getShareCount();
			assertShared(content, shares, share(content));
		}
		assertEquals(2, kinds.size());
		// The current item is still page 1, so the same user posts the same text again. The server
		// refuses it as a repeat, shown as the localized 40025 message.
		assertEquals(content.getString(R.string.weibo_error_40025), share(content));
		prefs().edit().putString("com.weibo.android.accesstoken", "bad").commit();
		// An unknown token is answered with 40113, and the dialog shows that error text as it is.
		assertEquals("40113:Error: token_rejected!", share(content));
		// A 40093 error, passed straight to onError, shows the same localized text as 40025.
		content.onError(new OAuthException("40093:Error: too many posts!", 400));
		assertEquals(content.getString(R.string.weibo_error_40025), dialog(content));
	}

	@Test
	public void loginSavesTokenThenSettingsSavesScreenName() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.tv_weibo).performClick();
		IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(1, login.requestCode);
		String name = login(login.intent);
		// RESULT_OK makes the activity fetch the screen name, which arrives later and is therefore
		// awaited.
		shadowOf(settings).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> name.equals(prefs().getString("com.weibo.android.username", "")));
		assertEquals(settings.getString(R.string.weibo_token_delete_username, name),
				((TextView) settings.findViewById(R.id.tv_weibo)).getText().toString());
		// Here the confirmation goes to the activity's alertDialog; the callback path in the next
		// test uses a toast.
		assertEquals(settings.getString(R.string.weibo_token_sucess), shadowOf(settings.alertDialog).getMessage().toString());
	}

	@Test
	public void settingsTakesCallbackAsNewIntent() throws Exception {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Takes a request token straight from WeiboClient with the callback URI, without going
		// through WebViewActivity.
		String token = WeiboClient.getInstance().getRequestToken(c.get(), WeiboClient.CONSUMER_KEY,
				WeiboClient.CONSUMER_SECRET, "weiboandroidsdk://TimeLineActivity2").getToken();
		// The redirect from authorize() points at that callback and carries oauth_token and
		// oauth_verifier. newIntent hands it to the running activity as a VIEW intent.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize(token, "u" + System.nanoTime()))));
		assertFalse(prefs().getString("com.weibo.android.accesstoken", "").isEmpty());
		assertFalse(prefs().getString("com.weibo.android.token.secret", "").isEmpty());
		assertEquals(c.get().getString(R.string.weibo_token_sucess), ShadowToast.getTextOfLatestToast());
		// This path shows weibo_token_delete, without a user name.
		assertEquals(c.get().getString(R.string.weibo_token_delete),
				((TextView) c.get().findViewById(R.id.tv_weibo)).getText().toString());
	}

	// Shares the current item and returns the dialog's message.
	private String share(ContentActivity content) {
		// Dismissed first, so dialog() waits for the new share's dialog instead of reading the one
		// still open from the last share.
		content.alertDialog.dismiss();
		content.findViewById(R.id.toolbar_frame_bottom_layout_share).performClick();
		return dialog(content);
	}

	private static String dialog(ContentActivity content) {
		TestSupport.waitFor(() -> content.alertDialog.isShowing());
		return shadowOf(content.alertDialog).getMessage().toString();
	}

	// The success dialog, the endpoint by share picture, and the share count one up.
	private void assertShared(ContentActivity content, int shares, String message) {
		String pic = content.pageView.getCurrentItem().getSharePic();
		assertEquals(content.getString(R.string.share_sucess), message);
		// For example, an item whose share picture is empty must have hit statuses/update.json and
		// not upload.json; any other item the reverse.
		assertTrue(urls.contains(WeiboClient.baseUrl + (pic.isEmpty() ? "statuses/update.json" : "statuses/upload.json")));
		assertFalse(urls.contains(WeiboClient.baseUrl + (pic.isEmpty() ? "statuses/upload.json" : "statuses/update.json")));
		// Cleared so the next check sees only the requests of its own share.
		urls.clear();
		// The label is button_share followed by the count, so a count of 3 must become
		// button_share with 4.
		TestSupport.waitFor(() -> content.shareText.getText().toString().equals(content.getString(R.string.button_share) + (shares + 1)));
	}

	// Logs a new user in through WebViewActivity as a user would; returns the user's name.
	private String login(Intent intent) throws Exception {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The authorize page is loaded after setup returns, so its URL is awaited.
		TestSupport.waitFor(() -> shadowOf(web.webView).getLastLoadedUrl() != null);
		// A name built from nanoTime is new on each call, so each login is a new user and no
		// earlier status counts as repeated.
		String url = shadowOf(web.webView).getLastLoadedUrl(), name = "u" + System.nanoTime();
		assertTrue(url.startsWith(WeiboClient.AUTHORIZE_URL + "?"));
		String redirect = authorize(Uri.parse(url).getQueryParameter("oauth_token"), name);
		// true means the WebViewClient took the callback URL over instead of loading it. The
		// tokens are already saved when it returns, as the next lines check without waiting.
		assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, redirect));
		assertFalse(prefs().getString("com.weibo.android.accesstoken", "").isEmpty());
		assertFalse(prefs().getString("com.weibo.android.token.secret", "").isEmpty());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
		return name;
	}

	// Submits the stand-in's login form; returns the redirect to the callback.
	private static String authorize(String token, String name) throws Exception {
		// The name is u plus digits, so it needs no escaping in the query.
		HttpURLConnection c = (HttpURLConnection) new URL(WeiboClient.AUTHORIZE_URL + "?oauth_token=" + token
				+ "&userId=" + name + "&passwd=x").openConnection();
		// Redirects are not followed, so the 302 and its Location, the callback with the verifier,
		// can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
