/*
 * Holds one String item; CCodeTable uses this type for five price lists.
 */
package com.norvitix.napi.api.codetable;

public class CTPrices {
  public String item;
}
