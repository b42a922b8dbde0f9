/*
 * Checks the OAuth pieces against values computed in the test. HmacSha1SignatureMethod.sign is
 * compared with a JDK HmacSHA1 over the same base string, and SignatureMethod.encode with expected
 * percent-encodings. A full sign-in followed by two identical posts through TaskRequest shows
 * which WeiboListener callback gets the success and which gets the server's error.
 */
package com.taldador.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.dravenex.boringkiller.TestSupport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OAuth signing rules and the error path of the signed requests. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void hmacSha1SignsWithConsumerAndTokenSecret() throws Exception {
		// A finished base string, so sign() only has to build the key and take the MAC of this
		// exact text.
		String base = "POST&http%3A%2F%2Fapi.t.sina.com.cn%2Fstatuses%2Fupdate.json&oauth_nonce%3D1";
		OAuthConsumer token = new OAuthConsumer("t");
		token.setTokenSecret("s&~ é");
		// The key is the consumer secret, then &, then the encoded token secret. Encoding turns
		// s&~ é into s%26~%20%C3%A9: & is escaped, ~ kept, the space becomes %20 and é its two
		// UTF-8 bytes.
		assertEquals(hmac("YOUR_WEIBO_APP_SECRET&s%26~%20%C3%A9", base), new HmacSha1SignatureMethod().sign(base, token));
		// no token yet (request token): an empty token secret
		assertEquals(hmac("YOUR_WEIBO_APP_SECRET&", base), new HmacSha1SignatureMethod().sign(base, new OAuthConsumer(null)));
	}

	@Test
	public void encodeKeepsOnlyUnreservedCharacters() {
		assertEquals("AZaz09-._~", SignatureMethod.encode("AZaz09-._~"));
		// A space becomes %20 rather than +, and * is escaped too, although URLEncoder leaves it
		// as is.
		assertEquals("%20%21%2A%27%28%29%2B%26%3D%2F%3A%3F%25", SignatureMethod.encode(" !*'()+&=/:?%"));
		// Non-ASCII characters go out as their UTF-8 bytes: é as two, € and 微 as three each.
		assertEquals("%C3%A9%E2%82%AC%E5%BE%AE", SignatureMethod.encode("é€微"));
		// null encodes to an empty string rather than throwing.
		assertEquals("", SignatureMethod.encode(null));
	}

	@Test
	public void errorAnswerReachesOnResponseAndOkReachesOnRawResponse() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WeiboClient client = new WeiboClient();
		// Signs in step by step: request token, then the authorize redirect with redirects not
		// followed, then its oauth_verifier set on the client, then the access token.
		String token = client.getRequestToken(context, WeiboClient.CONSUMER_KEY, WeiboClient.CONSUMER_SECRET, "cb://x").getToken();
		HttpURLConnection c = (HttpURLConnection) new URL(WeiboClient.AUTHORIZE_URL + "?oauth_token=" + token
				+ "&userId=u" + System.nanoTime() + "&passwd=x").openConnection();
		c.setInstanceFollowRedirects(false);
		client.setOauthVerifier(Uri.parse(c.getHeaderField("Location")).getQueryParameter("oauth_verifier"));
		client.generateAccessToken(context, null);
		RequestParameters params = new RequestParameters();
		params.add("source", WeiboClient.appKey);
		// The nanoTime suffix makes the first post new, and é sends a non-ASCII character through
		// the request.
		params.add("status", "signed é " + System.nanoTime());
		// The same parameters twice: the first post succeeds and the second is refused as a
		// repeat.
		Object[] ok = send(client, params), repeated = send(client, params);
		assertTrue(((String) ok[0]).contains("\"text\":\"" + params.getValue("status") + "\""));
		assertNull(ok[1]);
		assertNull(repeated[0]);
		// The OAuthException message is the server's error text unchanged.
		assertEquals("40025:Error: repeated weibo text!", ((OAuthException) repeated[1]).getMessage());
	}

	// Posts through TaskRequest and RequestTask; returns {raw response, error}.
	private static Object[] send(WeiboClient client, RequestParameters params) {
		// Arrays, because the anonymous listener can only capture effectively final locals.
		// Whichever callback runs fills its slot and sets done.
		Object[] result = new Object[2];
		boolean[] done = { false };
		new TaskRequest(client).execute(RuntimeEnvironment.getApplication(), WeiboClient.baseUrl + "statuses/update.json",
				params, "POST", new WeiboListener() {
					public void onRawResponse(String rawResponse) {
						result[0] = rawResponse;
						done[0] = true;
					}

					public void onError(OAuthException e) {
						result[1] = e;
						done[0] = true;
					}
				});
		TestSupport.waitFor(() -> done[0]);
		return result;
	}

	private static String hmac(String key, String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// Standard Base64 with padding, the form sign() is expected to return.
		return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
	}
}
