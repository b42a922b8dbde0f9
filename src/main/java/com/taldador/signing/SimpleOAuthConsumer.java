/*
 * OAuthConsumer created from a consumer key alone, adding no behavior.
 */
package com.taldador.signing;

public class SimpleOAuthConsumer extends OAuthConsumer
{
  public SimpleOAuthConsumer(String consumerKey)
  {
    super(consumerKey);
  }
}
