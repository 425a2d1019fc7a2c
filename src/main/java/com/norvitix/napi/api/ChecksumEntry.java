/*
 * Pairs an object id with its checksum string in public fields.
 */
package com.norvitix.napi.api;

public class ChecksumEntry {

	// object ID
	public String id;
	public String chksm;
	
}
