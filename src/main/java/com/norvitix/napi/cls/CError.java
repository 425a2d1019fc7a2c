/*
 * Holds one error: an integer Id and its ErrorDescription text.
 */
package com.norvitix.napi.cls;

public class CError {
  public String ErrorDescription;
  public int Id;
}
