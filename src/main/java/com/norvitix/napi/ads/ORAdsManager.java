/*
 * Hands out one lazily created ORAds, built under a class lock so concurrent first calls share it.
 */
package com.norvitix.napi.ads;

import com.norvitix.napi.ads.cn.ORAds;

public class ORAdsManager {
 
	private static ORAds    instance =	null;
	
	public static ORAds getInstance() {
		
		synchronized (ORAdsManager.class) {
		
			if (instance == null) {
				instance =  new ORAds();
			}
			return instance;
		}
	}
	 
}
