package com.norvitix.android.cn.manager;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.map.MapType;

public class MapManager {
	/**
	 * Picks the map to show, based on the application's region and,
	 * for "hk", on whether Google Play services are available.<br>
	 * 
	 * @param context : The {@link Context} to retrieve the {@link MapType}.
	 * @return MapType the type of map should be shown
	 */
    public static MapType getMapType(Context context) {

        // Every branch below reassigns this, so the initial value never decides the result.
        MapType _mapType = MapType.GoogleMap;
        
        // Only "hk" depends on the device: without Google Play services it falls back to Baidu.
        // "cn" always gets Baidu, and any other region gets Google.
        if (Constants.REGION.equals("hk")) {
            if (ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)) {
                _mapType = MapType.GoogleMap;
            } else {
                _mapType = MapType.BaiduMap;
            }
        } else if (Constants.REGION.equals("cn")) {
        	_mapType = MapType.BaiduMap;
        } else {
            _mapType = MapType.GoogleMap;
        }

		return _mapType;
	}
}
