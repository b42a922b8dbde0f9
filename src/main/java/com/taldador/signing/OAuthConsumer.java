package com.taldador.signing;

import javax.crypto.SecretKey;

/**
 * An OAuth token with its secret, plus the HMAC key that HmacSha1SignatureMethod builds from the
 * secret and caches here.
 */
public class OAuthConsumer
{
  private final String token;
  private String tokenSecret;
  private SecretKey secretKey;

  public OAuthConsumer(String token)
  {
    this.token = token;
  }

  public String getToken()
  {
    return token;
  }

  public String getTokenSecret()
  {
    return tokenSecret;
  }

  // Set before the first signature: the cached key is built from it and is not rebuilt.
  void setTokenSecret(String tokenSecret)
  {
    this.tokenSecret = tokenSecret;
  }

  public SecretKey getSecretKey()
  {
    return secretKey;
  }

  public void setSecretKey(SecretKey secretKey)
  {
    this.secretKey = secretKey;
  }
}
