/*
 * Holds one String item; CCodeTable keeps an array of these as AREA_CODES.
 */
package com.norvitix.napi.api.codetable;

public class CTAreaCodes {
  public String item;
}
