/*
 * Holds one error: a numeric Id and its ErrorDescription text.
 */
package com.norvitix.napi.api.cls;

public class CError {
  public String ErrorDescription;
  public int Id;
}
