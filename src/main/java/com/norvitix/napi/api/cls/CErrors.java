/*
 * Wraps an array of CError entries in one public field.
 */
package com.norvitix.napi.api.cls;

public class CErrors {
  public CError[] Error;
}
