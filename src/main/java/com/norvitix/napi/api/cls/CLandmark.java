/*
 * Holds one landmark tied to a DistrictId; its map coordinates and zoom are Strings.
 */
package com.norvitix.napi.api.cls;

public class CLandmark {
  public String DistrictId;
  public String LandmarkId;
  public String MapLatitude;
  public String MapLongitude;
  public String MapZoom;
  public String NameLang1;
  public String NameLang2;
}
