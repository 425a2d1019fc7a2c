/*
 * Abstract callback that keeps an Activity; subclasses receive an apiList string through
 * onPerformUpdate.
 */
package com.norvitix.napi;

import android.app.Activity;

public abstract class ORUpdateListener 
{
	public Activity p = null;
	
	public ORUpdateListener(Activity activity)
	{
		this.p = activity;
	}
	
	public abstract void onPerformUpdate(String apiList);
}
