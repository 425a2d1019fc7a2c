/*
 * Wraps an array of CLandmark records in one public field.
 */
package com.norvitix.napi.api.cls;

public class CLandmarks {
  public CLandmark[] Landmark;
}
