/*
 * Holds one price type: its Id and two names, all as Strings.
 */
package com.norvitix.napi.api.cls;

public class CPriceType {
  public String Id;
  public String NameLang1;
  public String NameLang2;
}
