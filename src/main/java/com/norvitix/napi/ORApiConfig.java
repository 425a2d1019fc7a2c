package com.norvitix.napi;

/**
 * API settings read by ORTokenHandler. APP_TYPE is the app type that the cn app sends to the same
 * API (ORAPILib's app_type parameter).
 */
public class ORApiConfig {
	public static String APP_TYPE = "orapp2013androidv3cn";
}
