/*
 * Holds the NumOfCol, OrderBy and ShowOnAddress settings, all as Strings.
 */
package com.norvitix.napi.api.cls;

public class CMetaDataDistrict {
  public String NumOfCol;
  public String OrderBy;
  public String ShowOnAddress;
}
