/*
 * Holds one String item; CCodeTable keeps an array of these as DISHES.
 */
package com.norvitix.napi.api.codetable;

public class CTDishes {
  public String item;
}
