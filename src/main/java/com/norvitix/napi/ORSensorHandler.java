/*
 * Computes a compass heading from accelerometer and magnetic-field readings and hands it, in
 * degrees, to a callback. Call registerListeners once with the callback; unregisterListeners and
 * restoreListeners then stop and restart the same sensors and keep the callback. Each event stores
 * a copy of the latest reading for its sensor type. Once both types have arrived, every later
 * event recomputes the heading. A sensor missing on the device is skipped, so without both no
 * heading is ever produced.
 */
package com.norvitix.napi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ORSensorHandler implements SensorEventListener {
	
	/**
	 * The degree value is a float, but it always carries a whole number because it is computed as
	 * an int.
	 */
	public static interface OnSensorEvent {
		public void onUpdate(float degree_);
	}
	
	private SensorManager sensorManager = null;
	private OnSensorEvent sensorEventCallback = null;
	
	private Sensor mSensorMagnetic = null;
	private Sensor mSensorAcc = null;
	
	/**
	 * Sixteen elements: the 4x4 form that getRotationMatrix accepts.
	 */
	public float[] mMatrixR = new float[16];
	public float[] mMatrixI = new float[16];
	public float[] mRemappedMatrixR = new float[16];
	public float[] mOrientation = new float[3];
	/**
	 * Null until the first event of that type arrives.
	 */
	public float[] mAccelerometerReading;
	public float[] mMagneticFieldReading;
	
	public ORSensorHandler(Context context_) {
		sensorManager = (SensorManager)context_.getSystemService(Context.SENSOR_SERVICE);
		
		mSensorMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mSensorAcc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	/**
	 * The callback is stored after registration; if it is null when an event arrives, the heading
	 * is computed but not delivered.
	 */
	public void registerListeners(OnSensorEvent callback_) {
		if(mSensorAcc != null) {
			sensorManager.registerListener(this, mSensorAcc, SensorManager.SENSOR_DELAY_UI);
		}
		
		if(mSensorMagnetic != null) {
			sensorManager.registerListener(this, mSensorMagnetic, SensorManager.SENSOR_DELAY_UI);
		}
		
		sensorEventCallback = callback_;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		// capture sensor data
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A copy, since the system may reuse the event's value array.
            mAccelerometerReading = event.values.clone();
        }
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mMagneticFieldReading = event.values.clone();
        }
        
        // if we have all readings compute the rotation matrix
        if(mAccelerometerReading != null && mMagneticFieldReading != null) {

            // Returns false when the readings cannot give a rotation, and that event is then
            // skipped.
            if(SensorManager.getRotationMatrix(mMatrixR, mMatrixI, mAccelerometerReading, mMagneticFieldReading)) {

            	// remap rotation matrix for correct interpretation
            	SensorManager.remapCoordinateSystem(mMatrixR, SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_Y, mRemappedMatrixR);
                
                // process orientation
                SensorManager.getOrientation(mRemappedMatrixR, mOrientation);
                
                // radians to degrees
                int azimuth = (int)(Math.toDegrees(mOrientation[0])) * -1;
                
                if(sensorEventCallback != null) {
                	sensorEventCallback.onUpdate(azimuth);
                }
                   
            }
        }
	}
	
	/**
	 * Stops events from every sensor this listener was registered on; the callback and last
	 * readings are kept.
	 */
	public void unregisterListeners() {
		if(sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}
	
	/**
	 * Registers the same sensors again at the UI rate, for use after unregisterListeners.
	 */
	public void restoreListeners() {
		if(sensorManager != null) {
			
			if(mSensorAcc != null) {
				sensorManager.registerListener(this, mSensorAcc, SensorManager.SENSOR_DELAY_UI);
			}
			
			if(mSensorMagnetic != null) {
				sensorManager.registerListener(this, mSensorMagnetic, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

}
