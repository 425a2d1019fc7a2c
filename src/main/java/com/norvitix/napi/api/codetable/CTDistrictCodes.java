/*
 * Holds one String item; CCodeTable keeps an array of these as DISTRICT_CODES.
 */
package com.norvitix.napi.api.codetable;

public class CTDistrictCodes {
  public String item;
}
