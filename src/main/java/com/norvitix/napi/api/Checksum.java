/*
 * Holds an array of id and checksum entries under ChecksumTable.
 */
package com.norvitix.napi.api;

public class Checksum {

	public ChecksumEntry[] ChecksumTable;
	
	public Checksum() {
		
	}
	
}
