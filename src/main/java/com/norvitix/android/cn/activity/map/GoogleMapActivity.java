/*
 * Hosts a Google SupportMapFragment in the map frame layout and leaves initPosition empty. In the
 * "cn" region it reports page start and end, plus resume and pause, to MobclickAgent.
 */
package com.norvitix.android.cn.activity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.umeng.analytics.MobclickAgent;

public class GoogleMapActivity extends MapBaseActivity {

	protected static final LatLng loc_HK = new LatLng(22.40, 114.20);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void addMapView() {
		Fragment frgMap = null;
		frgMap = new SupportMapFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out any fragment already in the frame, so calling this again does not
		// stack maps.
		ft.replace(R.id.mapFrameLayout, frgMap);
		ft.commit();
	}

	@Override
	public void initPosition() {
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
        	// Paired with onPageEnd in onPause under the same page name.
        	MobclickAgent.onPageStart("GoogleMapActivity");
	        MobclickAgent.onResume(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
        	MobclickAgent.onPageEnd("GoogleMapActivity"); 
	        MobclickAgent.onPause(this);
        }
    }
}
