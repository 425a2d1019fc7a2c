/*
 * Holds one category with an integer Id and TypeId; both boolean flags default to false.
 */
package com.norvitix.napi.cls;

public class Categories {
  public int Id;
  public String NameLang1;
  public String NameLang2;
  public int TypeId;

  public boolean hasBreak;
  public boolean hasSeparator;
}
