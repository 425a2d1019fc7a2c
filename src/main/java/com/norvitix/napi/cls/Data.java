/*
 * Holds one record with a District, Categories and DoorPhotos arrays, integer scores and an
 * AmexPromo flag; references left unset stay null.
 */
package com.norvitix.napi.cls;

public class Data {
  public boolean AmexPromo;

  public Categories[] Categories;

  public District District;

  public DoorPhotos[] DoorPhotos;

  public int Id;
  public String NameLang1;
  public String NameLang2;
  public int PromotionPois;
  public int ScoreCry;
  public int ScoreSmile;
}
