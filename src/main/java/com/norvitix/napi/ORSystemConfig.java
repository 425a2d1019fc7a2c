/*
 * Address of the remote API endpoint, read statically.
 */
package com.norvitix.napi;

public class ORSystemConfig {
	public static final String ORApiURL = "https://android.api.dining-app.example/api/api.htm";
}
