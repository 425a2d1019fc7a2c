/*
 * Holds a Check string and an integer Status, where the api.cls CSystem holds Status as a String.
 */
package com.norvitix.napi.cls;

public class CSystem {
  public String Check;
  public int Status;
}
