/*
 * Holds one String item; CCodeTable keeps an array of these as CUISINES.
 */
package com.norvitix.napi.api.codetable;

public class CTCuisines {
  public String item;
}
