/*
 * An Android Location with a provider tag and a way to copy coordinates from Baidu's BDLocation.
 */
package com.norvitix.android.cn.util;

import android.location.Location;

import com.baidu.location.BDLocation;

public class NorviTixLocation extends Location {

	public enum Provider {
		Goolge,
		Baidu,
		Default
	}
	
	private Provider LocationProvider;
	
	public NorviTixLocation(Location l) {
		super(l);
	}

	public NorviTixLocation(String provider) {
		super(provider);
	}

	public void setLocationProvider(Provider p) {
		this.LocationProvider = p;	
	}
	
	/**
	 * Copies only latitude, altitude, longitude and speed; accuracy, time, bearing and the
	 * provider string keep their current values.
	 */
	public void setBDLocation(BDLocation bdLocation) {
		
		super.setLatitude(bdLocation.getLatitude());
		super.setAltitude(bdLocation.getAltitude());
		super.setLongitude(bdLocation.getLongitude());
		super.setSpeed(bdLocation.getSpeed());
	}
}
