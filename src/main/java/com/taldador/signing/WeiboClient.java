package com.taldador.signing;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one client of Weibo's OAuth 1.0 API: gets the request and access tokens and sends the
 * signed API requests. OAuth parameters travel in the Authorization header, the API parameters
 * in the query (GET) or the body (POST).
 */
public class WeiboClient
{
  public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
  public static final String CONSUMER_SECRET = "YOUR_WEIBO_APP_SECRET";
  // Sent as the "source" parameter.
  public static final String appKey = CONSUMER_KEY;
  public static final String baseUrl = "http://api.t.sina.com.cn/";
  public static final String AUTHORIZE_URL = baseUrl + "oauth/authorize";

  private static WeiboClient instance;

  /** The user_id that came with the access token. */
  public String userId;

  private final SignatureMethod signatureMethod = new HmacSha1SignatureMethod();
  private final Random random = new SecureRandom();
  private SimpleOAuthConsumer requestToken;
  private String oauthVerifier;
  private AccessToken accessToken;

  public static synchronized WeiboClient getInstance()
  {
    if (instance == null) {
      instance = new WeiboClient();
    }
    return instance;
  }

  /**
   * Gets a request token; the server sends the user back to callbackUrl after the login.
   * key and secret are CONSUMER_KEY and CONSUMER_SECRET, which the signing reads itself.
   */
  public SimpleOAuthConsumer getRequestToken(Context context, String key, String secret, String callbackUrl)
  throws OAuthException
  {
    // No token yet: the HMAC key is the consumer secret and an empty token secret.
    RequestParameters answer = parse(send(baseUrl + "oauth/request_token", new RequestParameters(), "GET",
        new OAuthConsumer(null), callbackUrl, null));
    SimpleOAuthConsumer token = new SimpleOAuthConsumer(answer.getValue("oauth_token"));
    token.setTokenSecret(answer.getValue("oauth_token_secret"));
    requestToken = token;
    return token;
  }

  public void setOauthVerifier(String oauthVerifier)
  {
    this.oauthVerifier = oauthVerifier;
  }

  /**
   * Trades the request token (null: the one from getRequestToken) and the verifier for the access
   * token, kept with the user id.
   */
  public void generateAccessToken(Context context, OAuthConsumer token)
  throws OAuthException
  {
    if (token == null) {
      token = requestToken;
    }
    RequestParameters answer = parse(send(baseUrl + "oauth/access_token", new RequestParameters(), "GET",
        token, null, oauthVerifier));
    accessToken = new AccessToken(answer.getValue("oauth_token"), answer.getValue("oauth_token_secret"));
    userId = answer.getValue("user_id");
  }

  public AccessToken getAccessToken()
  {
    return accessToken;
  }

  public void setAccessToken(AccessToken accessToken)
  {
    this.accessToken = accessToken;
  }

  /** The token API requests are signed with. */
  public AccessToken getToken()
  {
    return accessToken;
  }

  /**
   * Sends a GET or POST signed with token and returns the body. An answer other than 200 throws
   * an OAuthException with the server's error text and the status.
   */
  public String request(Context context, String url, RequestParameters params, String httpMethod, OAuthConsumer token)
  throws OAuthException
  {
    return send(url, params, httpMethod, token, null, null);
  }

  private String send(String url, RequestParameters params, String httpMethod, OAuthConsumer token,
      String callback, String verifier)
  throws OAuthException
  {
    // Null values (no token, verifier or callback) are left out everywhere.
    RequestParameters oauth = new RequestParameters();
    oauth.add("oauth_callback", callback);
    oauth.add("oauth_consumer_key", CONSUMER_KEY);
    oauth.add("oauth_nonce", Long.toHexString(random.nextLong()));
    oauth.add("oauth_signature_method", "HMAC-SHA1");
    oauth.add("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.add("oauth_token", token.getToken());
    oauth.add("oauth_verifier", verifier);
    oauth.add("oauth_version", "1.0");

    RequestParameters all = new RequestParameters();
    for (RequestParameters p : new RequestParameters[] {oauth, params}) {
      for (int i = 0; i < p.size(); i++) {
        all.add(p.getKey(i), p.getValue(i));
      }
    }
    String base = httpMethod + "&" + SignatureMethod.encode(url) + "&"
        + SignatureMethod.encode(join(signatureMethod.filterParameters(all), "&", false));
    oauth.add("oauth_signature", signatureMethod.sign(base, token));

    try
    {
      String query = join(params, "&", false);
      boolean post = "POST".equals(httpMethod);
      HttpURLConnection conn = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query).openConnection();
      conn.setRequestMethod(httpMethod);
      conn.setRequestProperty("Authorization", "OAuth " + join(oauth, ", ", true));
      if (post) {
        byte[] body;
        if (params.getValue("pic") != null) {
          String boundary = "----signing" + Long.toHexString(random.nextLong());
          conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
          body = multipart(params, boundary);
        } else {
          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          body = query.getBytes("UTF-8");
        }
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      int status = conn.getResponseCode();
      InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
      String text = in == null ? "" : new String(readAll(in), "UTF-8");
      if (status != 200) {
        throw new OAuthException(errorText(text), status);
      }
      return text;
    }
    catch (IOException e) {
      throw new OAuthException(e);
    }
  }

  // encode(k)=encode(v) pairs, values in quotes for the Authorization header; null values skipped.
  private static String join(RequestParameters params, String separator, boolean quoted)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; params != null && i < params.size(); i++) {
      if (params.getValue(i) == null) {
        continue;
      }
      String value = SignatureMethod.encode(params.getValue(i));
      sb.append(sb.length() == 0 ? "" : separator).append(SignatureMethod.encode(params.getKey(i)))
          .append('=').append(quoted ? "\"" + value + "\"" : value);
    }
    return sb.toString();
  }

  // The params as form fields; "pic" is the URL of a PNG sent as the file part "pic".
  private static byte[] multipart(RequestParameters params, String boundary) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < params.size(); i++) {
      String key = params.getKey(i);
      String value = params.getValue(i);
      if (value == null) {
        continue;
      }
      boolean pic = "pic".equals(key);
      out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
          + (pic ? "; filename=\"pic.png\"\r\nContent-Type: image/png" : "") + "\r\n\r\n").getBytes("UTF-8"));
      out.write(pic ? readAll(new URL(value).openStream()) : value.getBytes("UTF-8"));
      out.write("\r\n".getBytes("UTF-8"));
    }
    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    return out.toByteArray();
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  // The "error" of a JSON error answer, e.g. "40025:Error: repeated weibo text!"; else the body.
  private static String errorText(String body)
  {
    try
    {
      return new JSONObject(body).getString("error");
    }
    catch (JSONException e) {
      return body;
    }
  }

  // A form-encoded answer such as oauth_token=...&oauth_token_secret=...
  private static RequestParameters parse(String text) throws OAuthException
  {
    RequestParameters params = new RequestParameters();
    try
    {
      for (String pair : text.split("&")) {
        int i = pair.indexOf('=');
        if (i > 0) {
          params.add(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
      }
    }
    catch (UnsupportedEncodingException e) {
      throw new OAuthException(e);
    }
    return params;
  }
}
