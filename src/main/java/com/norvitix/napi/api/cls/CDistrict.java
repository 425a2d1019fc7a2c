/*
 * Holds one district; its map coordinates and zoom are Strings that callers must parse for numeric
 * use.
 */
package com.norvitix.napi.api.cls;

public class CDistrict {
  public String GroupDistrictId;
  public String Id;
  public String MapLatitude;
  public String MapLongitude;
  public String MapZoom;
  public String NameLang1;
  public String NameLang2;
  public String RegionId;
  public String Status;
}
