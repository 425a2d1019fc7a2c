/*
 * Shows a map in an activity and keeps it centred on the user's location, with an optional compass
 * that rotates the camera from device sensors. The activity reads an initial location from the GPS
 * service in onCreate and registers itself for later fixes, which locationCallback stores in the
 * shared latitude and longitude fields. A subclass must call initMap before the buttons or compass
 * are used, because that creates mapView and the sensor manager. Throughout, a latitude or
 * longitude of 0 is treated as "no location yet", and the location buttons and camera updates are
 * skipped in that case.
 */
package com.norvitix.android.cn.activity.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.service.GPSService;
import com.norvitix.android.cn.service.callback.LocationCallback;
import com.norvitix.android.cn.util.PopupHelper;

public class RestaurantOnMapBaseActivity extends AndroidProjectFrameworkActivity implements
        SensorEventListener, LocationCallback {

    protected LinearLayout mapViewContainer;

	protected LinearLayout btnContainer;

    protected MapView mapView;
    protected double latitude = 0.0;
    protected double longitude = 0.0;
    /**
     * Selects MapType.BaiduMap instead of GoogleMap in locateUser. It is set from the region in
     * onCreate and cleared whenever locationCallback stores a new fix.
     */
    protected boolean isBaidu0911CoordinateSystem = false;

    protected ImageView gpsBtn = null;
    protected ImageView compassBtn = null;
    protected float curDegree = 0f;
    /**
     * Low-pass filtered accelerometer and magnetometer readings. They start at zero and converge
     * over several sensor events.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    protected boolean gpsEnabled = false;
    protected boolean gpsUserEnabled = false;
    protected boolean compassEnabled = false;

    /**
     * Set true on every location callback, even one that carries a null location.
     */
    protected boolean locationUpdated = false;
    protected int GPS_TIMEOUT = 1000;
    
    // Compass
    protected SensorManager mSensorManager;
    protected Sensor gsensor;
    protected Sensor msensor;

    private String TAG = RestaurantOnMapBaseActivity.class.getSimpleName();

    private Handler handler = new Handler();
    
    private GPSService gpsService;

    protected String fromPage = null;

    /**
     * Needs initMap to have run first, because both click handlers use mapView and the compass
     * also needs mSensorManager.
     */
    protected void initButtons() {

		btnContainer = (LinearLayout) findViewById(R.id.btnContainer);
        gpsBtn = (ImageView) findViewById(R.id.gpsButton);
        compassBtn = (ImageView) findViewById(R.id.compassButton);

        // Recentres the map, or shows the "cannot locate" popup when there is no fix, and then
        // turns on gpsEnabled so later fixes are forwarded to the map.
        gpsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                locateUser();
                detectProviderDisabled();
                gpsEnabled = true;
            }
        });

        compassBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The active icon is shown at once. Without a location it is reverted 200 ms
                // later, so the tap still gets brief visual feedback.
                compassBtn.setImageResource(R.drawable.direction_btn_o);

                // the compass can only be toggled once the user's location is known
                if (longitude != 0 && latitude != 0) {
                    if (!compassEnabled) {
                        locateUser();
                        enableCompass();
                        compassBtn.setImageResource(R.drawable.direction_btn_o);
                        gpsEnabled = true;
                    } else {
                        disableCompass();
                        compassBtn.setImageResource(R.drawable.direction_btn);
                    }
                    // The flag flips only after the enable or disable call, so inside those calls
                    // it still holds the old state.
                    compassEnabled = !compassEnabled;
                } else {
                    detectProviderDisabled();
                    // reset the icon after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            compassBtn.setImageResource(R.drawable.direction_btn);
                        }
                    }, 200);

                }

            }
        });
    }

    protected void locateUser() {
        // only when a location has been received
        if (latitude != 0.0 && longitude != 0.0) {
            // Coordinates are narrowed from double to float before they are handed to the map.
            mapView.locateUser((float) latitude, (float) longitude, isBaidu0911CoordinateSystem ? MapType.BaiduMap
                    : MapType.GoogleMap);
        }
    }

    protected void initMap() {
        mapView = new MapView(this);
        mapViewContainer.addView(mapView.getView());
        initCompass();
    }

    protected void initMap(float latitude, float longitude, float initZoomLv) {
        mapView = new MapView(this, latitude, longitude, initZoomLv);
        mapViewContainer.addView(mapView.getView());
        initCompass();
    }

    /**
     * Zoom is truncated to int, so 15.7 becomes 15. Nothing happens while mapView is null or there
     * is no fix.
     */
    protected void initLocation(float initZoomLv, boolean locateUser) {
        if (mapView != null) {
            if (longitude != 0 && latitude != 0) {
                mapView.initLocation((float) latitude, (float) longitude, (int) initZoomLv, true, locateUser);
            }
        }
    }

    protected void detectProviderDisabled() {
        // no location available yet
        if (longitude == 0 || latitude == 0) {
            PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.gsp_cannot_locate, null, R.string.ok, null, 0);
        }
    }

    protected void initCompass() {
        // init sensors
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    protected void enableCompass() {
        mapView.enableCompass();
        // Both sensors are needed, because the rotation matrix in decodeDispatchSensorValues
        // combines gravity and the magnetic field.
        mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_UI);
    }

    protected void disableCompass() {
        mapView.disableCompass();
        // Unregistering by listener alone removes both sensors at once.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each filtered value is 0.8 times the old value plus 0.2 times the new reading. For
        // example, starting from 0 with a reading of 9.8, the value becomes 1.96.
        final float alpha = 0.8f;

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];

                decodeDispatchSensorValues();

                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];

                decodeDispatchSensorValues();
                break;

            default:
                break;
        }
    }

    private void decodeDispatchSensorValues() {
            float[] R = new float[9];
            float[] I = new float[9];

            // When no rotation matrix can be derived from the current filtered vectors, the event
            // is dropped and the camera is left unchanged.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);

            /*
             * x: azimuth, rotation around the Z axis (0<=azimuth<360). 0 = North, 90 = East, 180 = South, 270 =
             * West s y: pitch, rotation around X axis (-180<=pitch<=180), with positive values when the z-axis moves
             * toward the y-axis z: roll, rotation around Y axis (-90<=roll<=90), with positive values when z-axis moves
             * toward the x-axis
             */
                float azimuth = (float) Math.toDegrees(orientation[0]);
                // normalisze azimuth value to 0-360
                azimuth = (azimuth + 360) % 360;

                if (mapView != null) {
                    if (longitude != 0 && latitude != 0) {
                        mapView.updateCamera(azimuth);
                    }
                }
            }
    }

    /**
     * mapView is dereferenced without a null check, so initMap must have been called.
     */
    protected void notifyLocationChanged(double latitude, double longitude) {
            if (latitude != 0 && longitude != 0) {
                mapView.locationUpdated((float) latitude, (float) longitude);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, int layoutResId, String languageName) {

        super.onCreate(savedInstanceState, layoutResId, languageName);
        	gpsService = GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp());
        	gpsService.addOnLocationChangeCalllback(this);
        	Location tmpLocation = gpsService.getLocationByCondition();
        	
            if (tmpLocation != null) {
                longitude = tmpLocation.getLongitude();
                latitude = tmpLocation.getLatitude();

                // Only the initial fix from the service is marked for the Baidu system, and only
                // when the region is "cn".
                if (Constants.REGION.equals("cn")) {
                    isBaidu0911CoordinateSystem = true;
                }else {
                    isBaidu0911CoordinateSystem = false;
                }
            }
    }

    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sensors are unregistered in onPause only while the compass is on, so they are
        // re-registered here under the same condition.
        if (compassEnabled) {
            // re-register the sensors handled in onSensorChanged
            mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (compassEnabled) {
            mSensorManager.unregisterListener(this);
        }
        if (mapView != null) {
            mapView.onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the GPS service so no callbacks arrive after it is
        // destroyed.
        gpsService.removeOnLocationChangeCallback(this);
        if (compassEnabled) {
            disableCompass();
        }

        if (mapView != null) {
            mapView.onStop();
        }
    }

	@Override
	public void locationCallback(Location location) {
		
        // These locals shadow the fields. A null location leaves them at 0, which clears the
        // stored fix if one was held.
        double latitude = 0;
        double longitude = 0;
		    if (null != location) {
		    	latitude = location.getLatitude();
		    	longitude = location.getLongitude();
			}

        locationUpdated = true;

        // Fields update when either coordinate differs from the stored ones. Callback
        // coordinates are marked as not in the Baidu system.
        if (this.latitude != latitude || this.longitude != longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            isBaidu0911CoordinateSystem = false;
            if (gpsEnabled) {
                if (! ((this.latitude == 0) && (this.longitude == 0))) {
                    notifyLocationChanged(latitude, longitude);
                }
            }
        }
		
	}
}
