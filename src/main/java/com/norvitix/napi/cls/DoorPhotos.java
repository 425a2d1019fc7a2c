/*
 * Holds one photo's integer DoorPhotoId and its large, medium and square URLs.
 */
package com.norvitix.napi.cls;

public class DoorPhotos {
  public int DoorPhotoId;
  public String UrlLarge;
  public String UrlMedium;
  public String UrlSquare;
}
