/*
 * Static helpers that share no state: converting dip to pixels, measuring the distance between two
 * coordinates, converting a coordinate with the map SDK's CoordinateConverter, a null-tolerant
 * identity hash, shortening a count string to a "K" form, and splitting a URL's query into
 * name/value pairs.
 */
package com.norvitix.android.cn.util;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class DataUtil {

    public static float dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 is added so that a later cast to int rounds instead of truncating; for example
        // 10 dip at density 1.5 gives 15.5, which casts to 15.
        return dip * scale + 0.5f;
    }

	public static float locationBetween(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		Location locationA = new Location("point A");
		locationA.setLatitude(lat_a);
		locationA.setLongitude(lng_a);
		Location locationB = new Location("point B");
		locationB.setLatitude(lat_b);
		locationB.setLongitude(lng_b);
		// Location.distanceTo gives the distance in meters; the provider names passed to the
		// Location constructors play no part in the result.
		float distance = locationA.distanceTo(locationB);

		return distance;
	}

	public static LatLng convertBaiduLoc(float lat, float lng) {
		CoordinateConverter converter  = new CoordinateConverter();
		LatLng baiduLoc = null;
		// The float arguments widen to double inside LatLng, so the input carries only float
		// precision.
		converter.coord(new LatLng(lat, lng));
		baiduLoc = converter.convert();
		return baiduLoc;
	}

	public static int getObjectHashCodeIdentity(Object o) {
		// Null maps to 0, so callers can hash a missing object without checking for it first.
		return o != null ? System.identityHashCode(o) : 0;
	}
	
	public static String bookmarkCountFormatter(String mbookmarkCount){
		int bmCount;
		
		try{
			// Text that does not parse yields "0". Values below 1000, negative ones included, skip
			// every branch and come back as the original string.
			bmCount = Integer.parseInt(mbookmarkCount);
		}catch (NumberFormatException e){
			return "0";
		}
		
		if (bmCount >= 1000){
			if (bmCount < 10000){
				// The number is rounded to one decimal by adding 50 before dividing: 1234 gives
				// "1.2K", 1250 gives "1.3K", and 9960 gives "10.0K".
				if(bmCount%100 < 50){
					mbookmarkCount = bmCount/1000 + "." + (bmCount/100)%10 + "K";
				}else{
					mbookmarkCount = (bmCount+50)/1000 + "." + ((bmCount+50)/100)%10 + "K";
				}
			}else if (bmCount < 100000){
				// The number is rounded to whole thousands: 12499 gives "12K", 12500 gives "13K",
				// and 99500 gives "100K".
				if ((bmCount % 1000) < 500){
					mbookmarkCount = bmCount/1000 + "K";
				}else{
					mbookmarkCount = bmCount/1000+1 + "K";
				}
			}else{
				mbookmarkCount = "99K+";
			}
		}
		
		return mbookmarkCount;
	}
	
	public static List<NameValuePair> parseURLParams(String source) {
		if(StringUtil.isStringEmpty(source)) {
			return null;
		}
		
		List<NameValuePair> results = null;
		try {		    
		    results = URLEncodedUtils.parse(new URI(source), "UTF-8");
		} catch (URISyntaxException use) { 
		    use.printStackTrace();
		    return null;
		}
		
		return results;
	}
}
