package com.norvitix.android.cn.activity.map;

/**
 * this enum is enumerating the chosen map type (e.g. google or baidu) among the available map types
 */
public enum MapType {

	/**	Google Map */
	GoogleMap(1),

	/** Baidu Map */
	BaiduMap(2);

	/**
	 * Numeric id for each provider: GoogleMap is 1, BaiduMap is 2.
	 */
	private int value;


	private MapType(int value){
		this.value = value;
	}
}
