/*
 * Holds three String fields, id, e and n, unlike the single-item code-table types.
 */
package com.norvitix.napi.api.codetable;

public class CTRegions {
  public String e;
  public String id;
  public String n;
}
