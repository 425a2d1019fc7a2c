/*
 * Wraps an array of CData entries in one public items field.
 */
package com.norvitix.napi.form;

public class CJsonItems {
	public CData[] items;
}
