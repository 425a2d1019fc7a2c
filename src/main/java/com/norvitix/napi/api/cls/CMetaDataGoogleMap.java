/*
 * Holds a single String field named hl and has no other members.
 */
package com.norvitix.napi.api.cls;

public class CMetaDataGoogleMap {
  public String hl;
}
