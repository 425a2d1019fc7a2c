/*
 * Reads code-table JSON from APK assets and keeps one compiled copy in the app's files directory.
 * It also records in SharedPreferences enough to tell whether that copy belongs to the installed
 * build. getRawData feeds getData and copyPreinstalledData, and getData parses the asset text with
 * Gson. saveData writes the CODE_TABLE file and loadCompiledData reads it back as CCodeTable.
 * updateChecksum writes the checksum, version name and marker hash that getChecksum and
 * checkInstalledVersion later read.
 */
package com.norvitix.napi.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvitix.gson.Gson;
import com.norvitix.gson.JsonObject;
import com.norvitix.napi.ORCountrySettings;
import com.norvitix.napi.api.cls.CApiObject;
import com.norvitix.napi.api.cls.CRoot;
import com.norvitix.napi.api.codetable.CCodeTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class ICodeTable extends CTHelper {
	public static final String CODE_TABLE = "data/or_code_table.js";
	public static final String PREFS = "or_codetable";
	public static final String PREINSTALLED_DATA_PATH = "napi/preinstalled/";
	/**
	 * Appending ORCountrySettings.COUNTRY gives each country build its own region and checksum
	 * assets.
	 */
	public static final String PREINSTALLED_REGION_DATA = PREINSTALLED_DATA_PATH + "region." + ORCountrySettings.COUNTRY;
	public static final String PREINSTALLED_CHECKSUM_DATA = PREINSTALLED_DATA_PATH + "checksum." + ORCountrySettings.COUNTRY;
	public static final int NUM_LANG = 2;
	/**
	 * Static fields belong to their declaring class, so these are shared by all ICodeTable
	 * instances and are separate from CodetableImpl's fields of the same name.
	 */
	public static int numRegions = 0;
	public static List<Integer> regionIDs = new ArrayList<Integer>();
	
	public abstract void populate(Context context, String regionID);
	public abstract void init();
	public abstract String getLocations(Context context);
	public abstract void loadCompiled(Context context, String regionID);
	
	public String loadPreInstalled(Context context) {
		String rawData = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		return rawData;
	}
	
	/**
	 * A missing asset or malformed JSON yields null rather than an exception.
	 */
	public CApiObject getData(Context context, String fileName) {
		CApiObject root = null;
		Log.d("ICodeTable", "file: " + fileName);
		String rawData = getRawData(context, fileName);
		if(rawData != null) {
			try {
				Gson gson = new Gson();
				root = gson.fromJson(rawData, CApiObject.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return root;
	}
	
	/**
	 * Copies the asset through a 4096-byte buffer and decodes it with the default charset; errors
	 * are printed and leave the result null.
	 */
	public String getRawData(Context context, String fileName) {
		String rawData = null;
		InputStream is = null;
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			is = context.getAssets().open(fileName);
			if (is != null) {
				int bytesRead = 0;
				while ((bytesRead = is.read(buffer)) != -1) {
					baos.write(buffer, 0, bytesRead);
				}
				rawData = baos.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
		
		return rawData;
	}
	
	public void saveData(Context context, JsonObject jso) {
		saveData(context, jso.toString());
	}
	
	/**
	 * Overwrites CODE_TABLE with the text encoded as UTF-8; a failure is only printed, so callers
	 * get no error signal.
	 */
	public void saveData(Context context, String file) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// The target file sits in a data subfolder, and opening it fails unless that folder
			// already exists.
			File f = new File(context.getFilesDir(), "data");
			if(!f.exists()) {
				f.mkdirs();
			}
			fos = new FileOutputStream(new File(context.getFilesDir(), CODE_TABLE));
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(file);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(osw != null) {
				try {
					osw.close();
				} catch (Exception e) {}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Commits the checksum, the installed version name and the marker hash in one synchronous
	 * commit. The version is skipped if the package lookup fails, so any earlier stored version
	 * stays in place.
	 */
	public void updateChecksum(Context context, String checkSum) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor edtPref = sp.edit();
			edtPref.putString("checksum", checkSum);
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				String version = packageInfo.versionName;
				edtPref.putString("version", version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Only the decimal hashCode of this string is stored; checkInstalledVersion must hash
			// the same literal for the comparison to pass.
			String hash = "http://android.api.app.example/api/api.htm";
			edtPref.putString("hash", hash.hashCode() + "");
			edtPref.commit();
		}
	}

	/**
	 * An empty string means no checksum has been recorded.
	 */
	public String getChecksum(Context context) {
		String checkSum = "";
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if(sp != null) {
			if (sp.contains("checksum")) {
				checkSum = sp.getString("checksum", "");
			}
		}
		return checkSum;
	}
	
	/**
	 * Parse errors propagate to the caller here.
	 */
	public CRoot getRoot(String str) throws Exception {
		Gson gson = new Gson();
		CApiObject cApiObj = gson.fromJson(str, CApiObject.class);
		return cApiObj.Root;
	}
	
	/**
	 * Any failure, including a missing file, which makes the stream constructor throw, is caught
	 * and yields null.
	 */
	public CCodeTable loadCompiledData(Context context) {
		CCodeTable data = null;
		FileInputStream fis = null;
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(new File(context.getFilesDir(), CODE_TABLE));
			if (fis == null) {
				return null;
			} else {
				int n;
				while ((n = fis.read(buffer)) != -1) {
					baos.write(buffer,0,n);
				}
				
				Gson gson = new Gson();
				data = gson.fromJson(baos.toString(), CCodeTable.class);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(baos != null) {
				try {
					baos.close();
				} catch (Exception e) {}
			}
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {}
			}
		}
		
		return data;
	}
	
	/**
	 * Each asset is read with getRawData, so a missing one reaches the save method as null.
	 */
	public void copyPreinstalledData(Context context) {
		// copy checksum
		saveCTChecksum(context, getRawData(context, PREINSTALLED_CHECKSUM_DATA));
		// copy region
		saveCTRegions(context, getRawData(context, PREINSTALLED_REGION_DATA));
	}
	
	/**
	 * Loads the asset at PREINSTALLED_DATA_PATH + fileName + CT_SUFFIX and saves its text at
	 * createPath(fileName).
	 */
	public void copyPreinstalledData(Context context, String fileName) {
		saveData(context, createPath(fileName), getRawData(context, PREINSTALLED_DATA_PATH + fileName + CT_SUFFIX));
	}
	
	/**
	 * Returns true only when CODE_TABLE exists as a regular file, not as a directory.
	 */
	public boolean dataInstalled(Context context) {
		File data = new File(context.getFilesDir(), CODE_TABLE);
		return data.exists() && data.isFile();
	}

	/**
	 * Starts from true and turns false when the version key is absent or differs from the current
	 * versionName, or when the hash key is absent or differs. The result is returned as the text
	 * "true" or "false".
	 */
	public String checkInstalledVersion(Context context) {
		boolean result = true;
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if(sp != null) {
			if (sp.contains("version")) {
				String versionName = sp.getString("version", "");
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					String version = packageInfo.versionName;
					if (!versionName.equals(version)) {
						result = false;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				result = false;
			}
			if(sp.contains("hash")) {
				String hash = sp.getString("hash", "");
				String hash2 = "http://android.api.app.example/api/api.htm";
				if(!hash.equals(hash2.hashCode() + "")) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result + "";
	}
	
	/**
	 * Looks under CT_DB_PATH inside getFilesDir(), so fileName is relative to that folder.
	 */
	public boolean fileExists(Context context, String fileName) {
		File file = new File(context.getFilesDir(), CT_DB_PATH + fileName);
		return file.exists();
	}
}
