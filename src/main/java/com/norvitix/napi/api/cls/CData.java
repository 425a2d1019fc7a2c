/*
 * Groups arrays of the api.cls payload blocks, from Auth and Errors to PriceType; each field is an
 * array, and fields left unassigned stay null.
 */
package com.norvitix.napi.api.cls;

public class CData {
  public CAuth[] Auth;
  public CErrors[] Errors;
  public CDistricts[] Districts;
  
  public CListCategoryItems[] ListCategoryItems;
  
  public CRegions[] Regions;
  
  
  public CCategories[] Categories;

  public CLandmarks[] Landmarks;
  

  public CPriceRanges[] PriceRanges;
  
  public CPriceType[] PriceType;
}
