/*
 * Holds a district's integer DistrictId and RegionId along with its two names.
 */
package com.norvitix.napi.cls;

public class District {
  public int DistrictId;
  public String NameLang1;
  public String NameLang2;
  public int RegionId;
}
