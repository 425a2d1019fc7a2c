package com.norvitix.android.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.android.cn.NorvitixApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtil {

	/** The app's private preferences of the given name. */
	public static SharedPreferences getSharePrefs(String name) {
		return NorvitixApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String convertStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	/** Writes the text to a file of the app's private folder (Constants.getSavePath). */
	public static void writeInternalFile(String fileName, String content) {
		FileOutputStream out = null;
		try {
			out = NorvitixApp.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			LogController.log("StorageUtil writeInternalFile " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The text of the file at the full path, or null if it is absent or unreadable. */
	public static String getInternalFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			return convertStreamToString(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}
}
