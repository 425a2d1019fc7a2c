/*
 * Holds integer status codes as shared public constants.
 */
package com.norvitix.napi;

public class Status { 

	public static final int STATUS_OK = 200;

	public static final int STATUS_EXPIRED_TOKEN = 44;
	
	public static final int STATUS_INVALID_USERNAMEORPWD = 500;
	
}
