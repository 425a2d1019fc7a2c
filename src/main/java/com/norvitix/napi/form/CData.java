/*
 * Holds two public string fields, id and n, with no logic.
 */
package com.norvitix.napi.form;

public class CData {
	public String id;
	public String n;
}
