/*
 * Holds a currency's CurrencyId and Symbol, both as plain strings.
 */
package com.norvitix.napi.api.cls;

public class CCurrency {
  public String CurrencyId;
  public String Symbol;
}
