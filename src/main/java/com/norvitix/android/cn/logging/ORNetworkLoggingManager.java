/*
 * Single shared entry point to the log database. addLog records only while the static isLog flag
 * is true, and the constructor loads that flag from the "MyLogging" preferences.
 */
package com.norvitix.android.cn.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class ORNetworkLoggingManager
{
	private ORNetworkLoggingDB db;

	public static ORNetworkLoggingManager manager;

	/**
	 * Also set by the toggle in ORNetworkLoggingActivity.
	 */
	public static boolean isLog = false;

	public static ORNetworkLoggingManager getManager(Context context)
	{

		// Created on the first call with that call's context; contexts passed on later calls are
		// ignored.
		if (manager == null)
			manager = new ORNetworkLoggingManager(context);
		return manager;

	}

	private ORNetworkLoggingManager(Context context)
	{
		db = new ORNetworkLoggingDB(context);

		SharedPreferences settings = context.getSharedPreferences("MyLogging", Context.MODE_PRIVATE);
		boolean isLogging = settings.getBoolean("isLogging", false);
		ORNetworkLoggingManager.isLog = isLogging;
	}

	public void addLog(String time, String api_name, String repTime)
	{

		if (isLog)
			db.addLog(time, api_name, repTime);

	}

	public ArrayList<HashMap<String, String>> getLog()
	{
		return db.getLog();

	}

	public void clearLog()
	{
		db.clearLog();
	}

}
