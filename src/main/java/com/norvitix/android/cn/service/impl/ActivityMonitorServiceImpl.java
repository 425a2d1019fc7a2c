/*
 * Counts visible screens by identity so that callbacks fire only when the first screen resumes or
 * the last one stops. The callbacks are called under the lock, from copies of the list.
 */
package com.norvitix.android.cn.service.impl;

import android.app.Activity;

import com.norvitix.android.cn.service.ActivityMonitorService;
import com.norvitix.android.cn.service.callback.ActivityMonitorServiceCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the screens between resume and stop. The application is in the foreground while at least
 * one screen is resumed and not yet stopped; the active activity is the last one resumed.
 */
public class ActivityMonitorServiceImpl implements ActivityMonitorService {

	/**
	 * Identity hash codes are stored rather than the activities themselves, so the set holds no
	 * references to screens.
	 */
	private final Set<Integer> visibleActivities = new HashSet<Integer>();
	private final List<ActivityMonitorServiceCallback> callbacks = new ArrayList<ActivityMonitorServiceCallback>();
	private WeakReference<Activity> activeActivity = null;

	@Override
	public synchronized void activityOnResumed(Activity mAcitvity) {
		activeActivity = new WeakReference<Activity>(mAcitvity);
		// The state is read before the add, so the callbacks fire only on the step from empty to
		// one screen.
		boolean wasBackground = visibleActivities.isEmpty();
		visibleActivities.add(System.identityHashCode(mAcitvity));
		if (wasBackground) {
			// The loop runs over a copy, so a callback may add or remove listeners without
			// breaking it.
			for (ActivityMonitorServiceCallback callback : new ArrayList<ActivityMonitorServiceCallback>(callbacks)) {
				callback.applicationGoingToForeground();
			}
		}
	}

	@Override
	public synchronized void activityOnStopped(Activity mAcitvity) {
		// The active activity is cleared only if the stopped screen is still the one recorded,
		// since another screen may have resumed first.
		if (getActiveActivity() == mAcitvity) {
			activeActivity = null;
		}
		// remove returns false for a screen that never resumed, so stopping such a screen cannot
		// send the app to the background.
		if (visibleActivities.remove(System.identityHashCode(mAcitvity)) && visibleActivities.isEmpty()) {
			for (ActivityMonitorServiceCallback callback : new ArrayList<ActivityMonitorServiceCallback>(callbacks)) {
				callback.applicationGoingToBackground();
			}
		}
	}

	@Override
	public synchronized void addCallbackListener(ActivityMonitorServiceCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	@Override
	public synchronized void removeCallbackListener(ActivityMonitorServiceCallback callback) {
		callbacks.remove(callback);
	}

	@Override
	public synchronized Activity getActiveActivity() {
		return activeActivity == null ? null : activeActivity.get();
	}
}
