/*
 * Wraps an array of CCurrency records in a single public field.
 */
package com.norvitix.napi.api.cls;

public class CCurrencies {
  public CCurrency[] Currency;
}
