/*
 * Unlike most code-table wrappers, item here is an array of CTDistrict rather than a single
 * String.
 */
package com.norvitix.napi.api.codetable;

public class CTDistricts {
  public CTDistrict[] item;
}
