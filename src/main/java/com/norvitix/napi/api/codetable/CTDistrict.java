/*
 * Holds one String item; CTDistricts groups these in an array.
 */
package com.norvitix.napi.api.codetable;

public class CTDistrict {
  public String item;
}
