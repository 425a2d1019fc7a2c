/*
 * Holds one String item; CCodeTable keeps an array of these as RESTAURANTS.
 */
package com.norvitix.napi.api.codetable;

public class CTRestaurants {
  public String item;
}
