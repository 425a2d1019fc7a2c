/*
 * Gathers code-table arrays by kind; lists of the same type differ only by field name, since all
 * five price lists use CTPrices and four buffet and hotpot lists use CTCategories.
 */
package com.norvitix.napi.api.codetable;

public class CCodeTable {
  public CTAreas[] AREAS;
  public CTAreaCodes[] AREA_CODES;

  public CTCategories[] BUFFET_CATEGORIES;
  public CTPrices[] BUFFET_MAX_PRICES;
  public CTPrices[] BUFFET_MIN_PRICES;
  public CTCategories[] BUFFET_TIME_SLOT;

  public CTCuisines[] CUISINES;

  public CTDishes[] DISHES;

  public CTDistricts[] DISTRICTS;
  public CTDistrictCodes[] DISTRICT_CODES;

  public CTCategories[] HOTPOT_CATEGORIES;
  public CTCategories[] HOTPOT_MAIN_FOOD;
  public CTPrices[] HOTPOT_MAX_PRICES;
  public CTPrices[] HOTPOT_MIN_PRICES;

  public CTLandmarks[] LANDMARKS;
  public CTPrices[] PRICES;
  public CTRegions[] REGIONS;

  public CTRestaurants[] RESTAURANTS;
}
