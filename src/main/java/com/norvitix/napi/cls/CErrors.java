/*
 * Wraps an array of this package's CError entries in one field.
 */
package com.norvitix.napi.cls;

public class CErrors {
  public CError[] Error;
}
