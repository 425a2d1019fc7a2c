/*
 * Holds a ListingCategoryId with its two names, all as Strings.
 */
package com.norvitix.napi.api.cls;

public class CListCategoryItem {
  public String ListingCategoryId;
  public String NameLang1;
  public String NameLang2;
}
