package com.norvitix.napi;

/**
 * The country this build serves. It names the bundled web app and code-table files (napi/cn/,
 * *.cn) and turns off the WeChat sharing that only "hk" offers.
 */
public class ORCountrySettings {
	public static final String COUNTRY = "cn";
}
