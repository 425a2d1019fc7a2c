/*
 * Carries an id and a checksum string as two public fields.
 */
package com.norvitix.napi.api;

public class ChecksumTable {

	public String id;
	public String chksm;
	
}
