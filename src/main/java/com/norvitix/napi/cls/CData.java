/*
 * Groups Auth, Errors and VersionCheck arrays with checksum and ApiToken strings.
 */
package com.norvitix.napi.cls;

public class CData {
  public CAuth[] Auth;

  public String AllCodeTableChecksum;
  public String ApiToken;
  public String IndexItemListChecksum;

  public CErrors[] Errors;

  public CVersionCheck[] VersionCheck;

}
