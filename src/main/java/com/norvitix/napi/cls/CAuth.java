/*
 * Holds a Token string and an array of this package's CUser entries.
 */
package com.norvitix.napi.cls;

public class CAuth {
  public String Token;
  public CUser[] User;
}
