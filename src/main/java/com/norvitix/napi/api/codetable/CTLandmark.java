/*
 * Holds one String item; CTLandmarks groups these in an array.
 */
package com.norvitix.napi.api.codetable;

public class CTLandmark {
  public String item;
}
