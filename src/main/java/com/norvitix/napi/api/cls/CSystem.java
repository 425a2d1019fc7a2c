/*
 * Holds check, checksum, time, status and version values as Strings, and is marked Serializable.
 */
package com.norvitix.napi.api.cls;

import java.io.Serializable;

public class CSystem implements Serializable{
  public String Check;
  public String Checksum;
  public String ModifyTime;
  public String Status;
  public String Version;
}
