/*
 * Holds six version-check values, all Strings, including LatestAppVer, Url and PromptIntervalDays.
 */
package com.norvitix.napi.cls;

public class CVersionCheck {
  public String IsAppVerCompat;
  public String LatestAppVer;
  public String MsgLang1;
  public String MsgLang2;
  public String PromptIntervalDays;
  public String Url;
}
