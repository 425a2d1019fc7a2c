/*
 * Holds one String item; CCodeTable keeps an array of these as AREAS.
 */
package com.norvitix.napi.api.codetable;

public class CTAreas {
  public String item;
}
