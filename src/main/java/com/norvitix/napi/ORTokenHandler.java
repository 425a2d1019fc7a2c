/*
 * Shared static token state: API and user tokens start empty, the last check time starts at -1.
 */
package com.norvitix.napi;

public class ORTokenHandler
{
	public static final long tokenExpiration = 3300000;
	public static String app_type = ORApiConfig.APP_TYPE;
	public static String api_token = "";
	public static String user_token = "";
	public static long apiTokenLastCheckTime = -1;
}
