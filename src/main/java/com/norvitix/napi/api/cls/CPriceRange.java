/*
 * Holds one price range; RangeStart and RangeEnd are Strings, not numbers.
 */
package com.norvitix.napi.api.cls;

public class CPriceRange {
  public String NameLang1;
  public String NameLang2;
  public String PriceRangeId;
  public String RangeEnd;
  public String RangeStart;
}
