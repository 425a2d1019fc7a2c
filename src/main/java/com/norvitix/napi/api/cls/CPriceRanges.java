/*
 * Wraps an array of CPriceRange records in one public field.
 */
package com.norvitix.napi.api.cls;

public class CPriceRanges {
  public CPriceRange[] PriceRange;
}
