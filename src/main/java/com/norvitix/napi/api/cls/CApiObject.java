/*
 * Plain holder whose one public field references a CRoot; it has no behaviour.
 */
package com.norvitix.napi.api.cls;

public class CApiObject {
  public CRoot Root;
}
