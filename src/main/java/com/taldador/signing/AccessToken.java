package com.taldador.signing;

/**
 * The access token and secret that sign the API requests.
 */
public class AccessToken extends OAuthConsumer
{
  public AccessToken(String token, String secret)
  {
    super(token);
    setTokenSecret(secret);
  }

  public String getSecret()
  {
    return getTokenSecret();
  }
}
