/*
 * Holds one category record; every field, including Id and Status, is a String.
 */
package com.norvitix.napi.api.cls;

public class CCategory {
  public String CategoryGroupId;
  public String CategoryTypeId;
  public String Id;
  public String NameLang1;
  public String NameLang2;
  public String RegionId;
  public String Status;
}
