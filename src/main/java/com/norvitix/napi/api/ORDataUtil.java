/*
 * Keeps one shared com.norvitix.napi.api.cn.CTHelper, created when the class loads, and returns it
 * from every get() call.
 */
package com.norvitix.napi.api;

public class ORDataUtil {
	/**
	 * An unqualified CTHelper in this package resolves to a different class, which is why the full
	 * name is used here.
	 */
	private static com.norvitix.napi.api.cn.CTHelper ctParent = new com.norvitix.napi.api.cn.CTHelper();
	
	public static com.norvitix.napi.api.cn.CTHelper get() {
		return ctParent;
	}
}
