/*
 * Holds the asset URL of the start page in the bundled web assets.
 */
package com.norvitix.napi;

public class ORIndexPage {
	public static final String INDEX = "file:///android_asset/napi/cn/main.html";
}
