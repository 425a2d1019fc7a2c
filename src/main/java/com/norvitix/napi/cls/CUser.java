/*
 * Holds a user's integer Grade and Id alongside a Name string.
 */
package com.norvitix.napi.cls;

public class CUser {
  public int Grade;
  public int Id;
  public String Name;
}
