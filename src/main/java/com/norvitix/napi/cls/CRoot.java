/*
 * Holds arrays of CData and CSystem blocks; CORJsonObject references it.
 */
package com.norvitix.napi.cls;

public class CRoot {
  public CData[] Data;
  public CSystem[] System;
}
