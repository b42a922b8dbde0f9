package com.taldador.signing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class SignatureMethod
{
  public abstract String sign(String message, OAuthConsumer consumer)
  throws OAuthException;

  /** The parameters that go into the signature base string, in their order. */
  public abstract RequestParameters filterParameters(RequestParameters parameters);

  public abstract void adjustParameters(RequestParameters requestParameters, RequestParameters responseParameters);

  /**
   * OAuth percent-encoding of the UTF-8 bytes: only the RFC 3986 unreserved characters
   * (letters, digits, "-", ".", "_", "~") stay as they are. Null gives "".
   */
  public static String encode(String s)
  {
    if (s == null) {
      return "";
    }
    try
    {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
