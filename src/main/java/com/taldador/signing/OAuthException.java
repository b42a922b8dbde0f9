/*
 * Checked exception for signing and request failures. Its integer code defaults to -1 unless the
 * message-and-code constructor sets it.
 */
package com.taldador.signing;

public class OAuthException extends Exception
{
  private int code;
  
  {
	  this.code = -1;
  }
  
  public OAuthException()
  {
    super();
  }
  
  public OAuthException(String message, int code) {
	super(message);
	this.code=code;
  }

  public OAuthException(Exception e)
  {
    super(e);
    
  }
  
  public OAuthException(String message)
  {
    super(message);
  }
  
  public OAuthException(String message, Throwable throwable)
  {
    super(message, throwable);
  }

  public OAuthException(Throwable throwable)
  {
    super(throwable);
  }
}
