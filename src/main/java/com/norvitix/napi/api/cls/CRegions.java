/*
 * Wraps an array of CRegion records in one public field.
 */
package com.norvitix.napi.api.cls;

public class CRegions {
  public CRegion[] Region;
}
