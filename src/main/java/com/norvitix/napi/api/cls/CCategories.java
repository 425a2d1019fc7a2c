/*
 * Wraps an array of CCategory records in one public field.
 */
package com.norvitix.napi.api.cls;

public class CCategories {
  public CCategory[] Category;
}
