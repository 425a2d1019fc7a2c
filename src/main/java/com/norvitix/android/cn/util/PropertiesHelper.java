package com.norvitix.android.cn.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Loads a .properties file of the assets.
 */
public class PropertiesHelper {

	private Context context;

	public PropertiesHelper(Context context) {
		this.context = context;
	}

	/**
	 * Reads the asset as UTF-8; a missing or unreadable file gives empty properties.
	 */
	public Properties load(String fileName) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				properties.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogController.log("PropertiesHelper load " + fileName + " " + e);
		}
		return properties;
	}
}
