/*
 * CachePolicy that also carries an error code and message. The instance initializer sets -1 and an
 * empty message before the constructor body runs. The setters are package-private so that
 * ConfigHandler can fill them.
 */
package com.dravenex.boringkiller.config;

public class ErrorPolicy extends CachePolicy
{
  private int code;
  private String message;
  
  {
    this.code = -1;
    this.message = "";
  }
  
  public ErrorPolicy(long durationMillis, boolean enabled)
  {
    super(durationMillis, enabled);
  }
  
  void setCode(int code)
  {
    this.code = code;
  }
  
  void setMessage(String message)
  {
    this.message = message;
  }
}
