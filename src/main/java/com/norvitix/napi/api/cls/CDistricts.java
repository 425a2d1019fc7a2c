/*
 * Wraps an array of CDistrict records in a single public field.
 */
package com.norvitix.napi.api.cls;

public class CDistricts {
  public CDistrict[] District;
}
