/*
 * Here item is an array of CTLandmark, not a single String.
 */
package com.norvitix.napi.api.codetable;

public class CTLandmarks {
  public CTLandmark[] item;
}
