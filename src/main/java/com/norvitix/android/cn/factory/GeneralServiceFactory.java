/*
 * Each getter creates its implementation on the first call and returns the same object afterwards.
 * All getters are static synchronized, so they share the class lock and two threads cannot both
 * create an instance. The GPS and HTTP services take the application only when they are created.
 */
package com.norvitix.android.cn.factory;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.service.ActivityMonitorService;
import com.norvitix.android.cn.service.GPSService;
import com.norvitix.android.cn.service.HttpConnectionService;
import com.norvitix.android.cn.service.ImageService;
import com.norvitix.android.cn.service.ThreadService;
import com.norvitix.android.cn.service.impl.ActivityMonitorServiceImpl;
import com.norvitix.android.cn.service.impl.GPSServiceImpl;
import com.norvitix.android.cn.service.impl.HttpConnectionServiceImpl;
import com.norvitix.android.cn.service.impl.ImageServiceImpl;
import com.norvitix.android.cn.service.impl.ThreadServiceImpl;

/**
 * Hands out one instance of each service for the whole process, created on first use.
 */
public class GeneralServiceFactory {

	/**
	 * Each field stays null until its getter's first call and is set nowhere else.
	 */
	private static GPSService gpsService;
	private static HttpConnectionService httpConnectionService;
	private static ImageService imageService;
	private static ThreadService threadService;
	private static ActivityMonitorService activityMonitorService;

	/**
	 * The application argument is used only on the first call; later calls return the first
	 * instance, whatever they pass.
	 */
	public static synchronized GPSService getGPSService(NorvitixApp application) {
		if (gpsService == null) {
			gpsService = new GPSServiceImpl(application);
		}
		return gpsService;
	}

	public static synchronized HttpConnectionService getHttpConnectionService(NorvitixApp application) {
		if (httpConnectionService == null) {
			httpConnectionService = new HttpConnectionServiceImpl(application);
		}
		return httpConnectionService;
	}

	/**
	 * These three services are built without arguments, so any caller can trigger their creation.
	 */
	public static synchronized ImageService getImageService() {
		if (imageService == null) {
			imageService = new ImageServiceImpl();
		}
		return imageService;
	}

	public static synchronized ThreadService getThreadService() {
		if (threadService == null) {
			threadService = new ThreadServiceImpl();
		}
		return threadService;
	}

	public static synchronized ActivityMonitorService getActivityMonitorService() {
		if (activityMonitorService == null) {
			activityMonitorService = new ActivityMonitorServiceImpl();
		}
		return activityMonitorService;
	}
}
