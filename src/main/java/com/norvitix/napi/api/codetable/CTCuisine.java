/*
 * Holds a single String item, the same shape as CTCuisines.
 */
package com.norvitix.napi.api.codetable;

public class CTCuisine {
  public String item;
}
