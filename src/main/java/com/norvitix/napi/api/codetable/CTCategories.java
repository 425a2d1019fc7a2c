/*
 * Holds one String item; CCodeTable reuses this type for four buffet and hotpot lists.
 */
package com.norvitix.napi.api.codetable;

public class CTCategories {
  public String item;
}
