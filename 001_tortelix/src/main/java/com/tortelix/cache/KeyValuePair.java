/*
 * Key and value accessors; getValue returns the key type T, not V.
 */
package com.tortelix.cache;

import java.io.IOException;

public interface KeyValuePair<T, V>
{
  public T getKey();
  public void setKey(T key);
  public T getValue();
  public void setValue(V value) throws IOException;
}
