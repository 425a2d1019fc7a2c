/*
 * Pairs a CategoryTypeId with a NumOfCol value, both held as Strings.
 */
package com.norvitix.napi.api.cls;

public class CMetaDataCategory {
  public String CategoryTypeId;
  public String NumOfCol;
}
