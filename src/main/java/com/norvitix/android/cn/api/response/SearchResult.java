/*
 * Paging counters of a search, kept as strings that start empty.
 */
package com.norvitix.android.cn.api.response;

public class SearchResult {
	public String total = "";
	public String limit = "";
	public String count = "";
	public String page = "";
	public String sponsorCount = "";
}
