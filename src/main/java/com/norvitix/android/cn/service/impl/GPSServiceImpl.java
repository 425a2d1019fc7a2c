/*
 * Supplies device location from one of three sources and pushes updates to registered callbacks.
 * startGPS picks a source once until stopGPS resets it: the Baidu client when Constants.REGION is
 * "cn", otherwise the Play services LocationClient, falling back to the platform network and GPS
 * providers when Play services is unavailable or the connection fails. Every source writes into
 * the shared networkLocation and gpsLocation fields, and getLocationByCondition picks among them,
 * preferring live fixes over last-known ones. Most paths broadcast that choice to the callbacks
 * list; the Baidu path notifies only the callback given to startGPS.
 */
package com.norvitix.android.cn.service.impl;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.service.GPSService;
import com.norvitix.android.cn.service.callback.LocationCallback;
import com.norvitix.android.cn.util.NorviTixLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * This implementation is a impl class of {@link GPSService}.
 *
 */
public class GPSServiceImpl implements GPSService, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private Application application;



    /**
     * Minimum time in milliseconds (30000 = 30 s) and minimum distance in metres between platform
     * provider updates.
     */
    private final long MIN_TIME = 30000;
    private final float MIN_DISTANCE = 1;

    /**
     * Set only by useDeviceGPSProvider; while it is null, the last-known getters fall back to
     * locationClient.
     */
    private LocationManager networkLocationManager;

    private LocationManager gpsLocationManager;

    private android.location.LocationListener networkLocationListener;
    private android.location.LocationListener gpsLocationListener;

    /**
     * Latest live fixes: the Google client writes both, the Baidu listener writes only
     * networkLocation, and disabling the GPS provider clears gpsLocation.
     */
    private NorviTixLocation networkLocation;
    private NorviTixLocation gpsLocation;


    private LocationClient locationClient;


    //Google Location Request
    private LocationRequest mLocationRequest;

    /**
     * Written only by the Baidu listener, so getLatitude and getLongitude return the string "null"
     * for other sources or before the first fix.
     */
    private Float latitude;
    private Float longitude;


    /**
     * Used by the non-Baidu paths; duplicates are not filtered, so a callback added twice is
     * notified twice.
     */
    private List<LocationCallback> callbacks = new ArrayList<LocationCallback>();

    public GPSServiceImpl(Application application) {
        this.application = application;
    }


    /**
     * Makes repeated startGPS calls start nothing until stopGPS clears it; a callback passed to a
     * repeated call is ignored.
     */
    private boolean isCreatedCallback = false;


    /**
     * Start location updates: Baidu location in the cn region, otherwise
     * Google location service, or the device providers if it is unavailable.
     */
    @Override
    public void startGPS(LocationCallback callback) {
        if (!isCreatedCallback) {
            isCreatedCallback = true;

            if (Constants.REGION.equals("cn")) {
                initBaiduLocation(callback);
            } else {

                // The callback joins the broadcast list here; the Baidu branch keeps it inside its
                // listener instead.
                if (callback != null) {
                    callbacks.add(callback);
                }


                if (servicesConnected()) {
                    // The service registers itself as both connection and failure listener, so
                    // onConnected requests updates and onConnectionFailed switches to the device
                    // providers.
                    locationClient = new LocationClient(NorvitixApp.getNorvitixApp(), this, this);
                    locationClient.connect();
                    //立即回傳目前已知的位置
                    if (callback != null) {
                        // May pass null when no source has a fix yet.
                        callback.locationCallback(getLocationByCondition());
                    }
                } else {
                    useDeviceGPSProvider();
                }
            }
        }
    }

    private void initBaiduLocation(LocationCallback callback) {

        // Results arrive in MyLocationListenner, which reports only to the callback passed here,
        // not to the callbacks list.
        mLocClient = new com.baidu.location.LocationClient(NorvitixApp.getNorvitixApp());
        LocationClientOption option = new LocationClientOption();

        myListener = new MyLocationListenner(callback);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setOpenGps(true);//设置使用gps
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(30000);//设置发起定位请求的间隔
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);    //注册监听函数

        mLocClient.start();

    }

    /**
     * Registers listeners only for providers that are enabled; if neither is enabled, no updates
     * arrive and only last-known fixes remain.
     */
    private void useDeviceGPSProvider() {
        //Setup Provider Network
        networkLocationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        if (networkLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            networkLocationListener = new NetworkLocationListener();
            networkLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
                    networkLocationListener);
        }

        //Setup Provider GPS
        gpsLocationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        if (gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsLocationListener = new GPSLocationListener();
            gpsLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
                    gpsLocationListener);
        }
        // Broadcasts whatever is known right away, possibly null, so callbacks get a value before
        // the first provider update.
        notifyLocationChangedToCallback(getLocationByCondition());
    }


    /**
     * Stop the Gps provider
     */
    @Override
    public void stopGPS() {
        // Tears down each source that was started; the callbacks list and stored fixes are kept,
        // so a later start can still return them.
        try {
            if (locationClient != null) {
                if (locationClient.isConnected()) {
                    locationClient.removeLocationUpdates(this);
                }
                locationClient.disconnect();
            }


            if (networkLocationManager != null && networkLocationListener != null) {
                networkLocationManager.removeUpdates(networkLocationListener);
            }

            if (gpsLocationManager != null && gpsLocationListener != null) {
                gpsLocationManager.removeUpdates(gpsLocationListener);
            }

            if (mLocClient != null) {
                mLocClient.stop();
            }
            // Clearing the flag lets the next startGPS choose and start a source again.
            isCreatedCallback = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Get the location from Network Provider
     */
    public Location getNetworkLocation() {
        return networkLocation;
    }

    /**
     * Get the location from GPS Provider
     */
    public Location getGPSLocation() {
        return gpsLocation;
    }

    /**
     * Latitude
     */
    @Override
    public String getLatitude() {
        return String.valueOf(latitude);
    }

    /**
     * Longitude
     */
    @Override
    public String getLongitude() {
        return String.valueOf(longitude);
    }


    /**
     * Prefers the platform manager once the fallback has run; otherwise it uses the Google
     * client's last location, the same value the GPS getter returns.
     */
    public Location getNetworkLastKnowLocation() {
        if (networkLocationManager != null) {
            return networkLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


        } else if (locationClient != null && locationClient.isConnected()) {
            return locationClient.getLastLocation();
        }
        return null;
    }

    public Location getGPSLastKnowLocation() {
        if (gpsLocationManager != null) {
            return gpsLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        } else if (locationClient != null && locationClient.isConnected()) {
            return locationClient.getLastLocation();
        }
        return null;
    }


    @Override
    public Location getLocationByCondition() {

        // Priority is live GPS fix, then live network fix, then GPS last-known, then network
        // last-known, else null. Example: after the GPS provider is disabled and gpsLocation is
        // cleared, a stored network fix is returned.
        Location location = null;
        if (null != getGPSLocation()) {
            location = getGPSLocation();
        } else if (null != getNetworkLocation()) {
            location = getNetworkLocation();
        } else if (null != getGPSLastKnowLocation()) {
            location = getGPSLastKnowLocation();
        } else if (null != getNetworkLastKnowLocation()) {
            location = getNetworkLastKnowLocation();
        }
        return location;
    }


    /**
     * Only ConnectionResult.SUCCESS counts; any other result sends startGPS to the device
     * providers.
     */
    private boolean servicesConnected() {

        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(application);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {

            return true;
        }
        return false;
    }


    /**
     * Network Location Listener for listen the network location changes
     */
    class NetworkLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Stored, then the callbacks are notified with the best location.
            networkLocation = new NorviTixLocation(location);
            notifyLocationChangedToCallback(getLocationByCondition());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * GPS Location Listener for listen the GPS location changes
     */
    class GPSLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            gpsLocation = new NorviTixLocation(location);
            notifyLocationChangedToCallback(getLocationByCondition());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clearing the fix lets getLocationByCondition fall back to the network fix; no
            // callback is told of the change.
            gpsLocation = null;

        }
    }

    /**
     * Location changed event (回調)
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {

        // A Google fix fills both slots, so getLocationByCondition returns it whichever slot it
        // checks first.
        networkLocation = new NorviTixLocation(location);
        gpsLocation = new NorviTixLocation(location);

        networkLocation.setLocationProvider(NorviTixLocation.Provider.Goolge);
        gpsLocation.setLocationProvider(NorviTixLocation.Provider.Goolge);

        notifyLocationChangedToCallback(getLocationByCondition());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //连接失败后改用设备自带的定位
        useDeviceGPSProvider();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Requests balanced-power updates every 60000 ms, then feeds the current best location
        // through onLocationChanged so both slots are refreshed and callbacks are notified.
        if (locationClient.isConnected()) {

            mLocationRequest = LocationRequest.create();
            /*
             * Set the update interval
			 */
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setInterval(60000 * 1);
            /*
             * Set the fastest update interval to 30 seconds
			 */
            mLocationRequest.setFastestInterval(30000 * 1);

            locationClient.requestLocationUpdates(mLocationRequest, this);
            onLocationChanged(getLocationByCondition());
        } else {
            // Not yet connected: connects again, so this method runs once more when the connection
            // is made.
            locationClient.connect();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void addOnLocationChangeCalllback(LocationCallback callback) {
        //注意点：不要把一个已经注册过的callback又注册进去
        if (callback != null) {
            this.callbacks.add(callback);
        }

    }

    @Override
    public void removeOnLocationChangeCallback(LocationCallback callback) {
        if (callback != null) {
            // Removes one matching entry; a callback added twice must be removed twice.
            this.callbacks.remove(callback);
        }


    }

    /**
     * 向订阅了当前服务的每Activity广播定位数据
     *
     * @param location
     */
    private void notifyLocationChangedToCallback(Location location) {

        // Iterates the live list, so a callback must not add or remove callbacks from within
        // locationCallback.
        for (LocationCallback callback : callbacks) {
            if (callback != null) {
                callback.locationCallback(location);
            }
        }
    }

    //baidu

    private com.baidu.location.LocationClient mLocClient;
    public BDLocationListener myListener;


    boolean isFirstLoc = true;

    /**
     * Receives Baidu fixes, stores the coordinates in latitude, longitude and networkLocation,
     * then reports the best location to the single callback from startGPS, which may be null.
     */
    public class MyLocationListenner implements BDLocationListener {
        LocationCallback callback;

        public MyLocationListenner(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
            if (networkLocation == null) {
                // Created with an empty provider name so the Baidu result can be attached to it;
                // later fixes reuse the same object.
                networkLocation = new NorviTixLocation("");
            }
            networkLocation.setBDLocation(location);
            networkLocation.setLocationProvider(NorviTixLocation.Provider.Baidu);
            if (callback != null) {
                // Returns gpsLocation ahead of this Baidu fix whenever that slot holds a value.
                callback.locationCallback(getLocationByCondition());
            }
        }
    }

}
