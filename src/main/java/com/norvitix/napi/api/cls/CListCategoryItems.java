/*
 * Wraps an array of CListCategoryItem records in one public field.
 */
package com.norvitix.napi.api.cls;

public class CListCategoryItems {
  public CListCategoryItem[] ListCategoryItem;
}
