/*
 * One process-wide flag for menu setup, false until set elsewhere.
 */
package com.norvitix.napi;

public class ORNativeGlobalState {
	public static boolean menuInitialized = false;
}
