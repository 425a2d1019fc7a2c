package com.norvitix.android.cn.service;

import android.app.Activity;

import com.norvitix.android.cn.service.callback.ActivityMonitorServiceCallback;

/**
 * This interface is used to provide method for inject the behavior for each Activities.
 * By invoke these methods into each Activity, we can monitor the application went to background or forground.
 *
 */
public interface ActivityMonitorService {

	/**
	 * Provide Callback for whether the application is in background or forground
	 * @param mAcitvity
	 */
	void activityOnStopped(Activity mAcitvity);

	/**
	 * Provide Callback for whether the application is in background or forground
	 * @param mAcitvity
	 */
	void activityOnResumed(Activity mAcitvity);

    /**
     * Registered callbacks hear about the foreground and background changes reported through
     * activityOnStopped and activityOnResumed.
     */
    void addCallbackListener (ActivityMonitorServiceCallback callback);

    /**
     * Removes a callback that was given to addCallbackListener.
     */
    void removeCallbackListener(ActivityMonitorServiceCallback callback);

    Activity getActiveActivity();
}
