/*
 * Holds one region with its names, map position and SortOrder as Strings, plus nested arrays of
 * CCurrencies and CMetaData blocks.
 */
package com.norvitix.napi.api.cls;

public class CRegion {
  public String CallName;
  public CCurrencies[] Currencies;
  public String MapLatitude;
  public String MapLongitude;
  public String MapZoom;
  public CMetaData[] MetaData;
  public String NameLang1;
  public String NameLang2;
  public String OtherNames;
  public String RegionId;
  public String SortOrder;
}
