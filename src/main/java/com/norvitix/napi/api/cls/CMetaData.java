/*
 * Holds an AreaCode string plus arrays of category, district and map metadata blocks.
 */
package com.norvitix.napi.api.cls;

public class CMetaData {
  public String AreaCode;
  public CMetaDataCategories[] Categories;
  public CMetaDataDistrict[] District;
  public CMetaDataGoogleMap[] GoogleMap;
}
