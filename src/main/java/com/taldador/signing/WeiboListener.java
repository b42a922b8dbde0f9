package com.taldador.signing;

/**
 * Receives the result of a TaskRequest on the UI thread.
 */
public interface WeiboListener
{
  /** The body of a 200 answer. */
  void onRawResponse(String rawResponse);

  /** A failed request: network error or an answer other than 200. */
  void onError(OAuthException e);
}
