package com.taldador.signing;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value pairs in the order they were added. Values may be null; WeiboClient skips those when
 * it encodes the pairs.
 */
public class RequestParameters
{
  private final List<String> keys = new ArrayList<String>();
  private final List<String> values = new ArrayList<String>();

  public void add(String key, String value)
  {
    keys.add(key);
    values.add(value);
  }

  /** The value of the first pair with this key, or null when there is none. */
  public String getValue(String key)
  {
    int index = keys.indexOf(key);
    return index < 0 ? null : values.get(index);
  }

  public int size()
  {
    return keys.size();
  }

  public String getKey(int index)
  {
    return keys.get(index);
  }

  public String getValue(int index)
  {
    return values.get(index);
  }
}
