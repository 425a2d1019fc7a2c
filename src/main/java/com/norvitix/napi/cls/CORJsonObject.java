/*
 * Holds the single CRoot reference at the top of the cls tree.
 */
package com.norvitix.napi.cls;

public class CORJsonObject {
  public CRoot Root;
}
