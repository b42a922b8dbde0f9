/*
 * Turns bytes into standard padded Base64 text without line breaks.
 */
package com.taldador.signing;

import java.util.Base64;

public class Base64Encoder
{
  public static String encode(byte[] data)
  {
    return Base64.getEncoder().encodeToString(data);
  }
}
