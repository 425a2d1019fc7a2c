/*
 * Stores and loads code-table JSON as UTF-8 files under the app's internal files directory; file
 * names end in the country code from ORCountrySettings. The save methods pass CTCompiler's
 * compiled items for a region, the region list or a checksum to saveData. The loadCTDB overloads
 * read a file back through loadData and turn it into the requested class with JsonUtil or Gson.
 * getResult separately parses an API response and returns its first data record.
 */
package com.norvitix.napi.api;

import android.content.Context;
import android.util.Log;

import com.norvitix.gson.Gson;
import com.norvitix.napi.ORCountrySettings;
import com.norvitix.napi.api.cls.CApiObject;
import com.norvitix.napi.api.cls.CData;
import com.norvitix.napi.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CTHelper extends CTCompiler {

	public static final String CUISINE_ID =	"1";
	public static final String DISH_ID = "2";
	public static final String RESTAURANT_ID = "3";
	
	public static final String CT_DEFAULT_DB_PATH = "data/";
	
	public static final String CT_SUFFIX = "_table." + ORCountrySettings.COUNTRY;
	public static final String CT_REGION = "region." + ORCountrySettings.COUNTRY;
	public static final String CT_CHECKSUM = "checksum." + ORCountrySettings.COUNTRY;
	
	/**
	 * Public and mutable; every path built from it follows later changes.
	 */
	public static String CT_DB_PATH = CT_DEFAULT_DB_PATH;
	public static String COUNTRY = ORCountrySettings.COUNTRY;
	
	
	public CTHelper() {
		super();
	}	
	
	public CData getResult(String responseString) {
		CData ret = null;
		
		try {
			Gson gson = new Gson();
			CApiObject capiResult = gson.fromJson(responseString, CApiObject.class);
			// Each link is checked, so a missing Root, missing Data or empty array gives null;
			// malformed JSON is swallowed and also gives null.
			if (capiResult != null && capiResult.Root != null && capiResult.Root.Data != null && capiResult.Root.Data.length > 0) {
				ret = capiResult.Root.Data[0];
			}
		} catch (Exception err) {
		}
		
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T loadCTDB(Context parent, String regionCode, Class<T> xclass) throws Exception {
		String json = loadData(parent, createPath(regionCode));
		if (json != null) {
			Log.d("CTHelper", "deserializing....");
			Log.d("CTHelper", json);
			return JsonUtil.deserialize(json, xclass);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T loadCTDB(Context parent, Class<T> xclass) throws Exception {
		String json = loadData(parent, CT_DB_PATH + CT_REGION);
		Gson gson = new Gson();
		return json != null ? gson.fromJson(json, xclass) : null;
	}
	
	public void saveCTRegions(Context parent, String data) {
		saveData(parent, 
				CT_DB_PATH + CT_REGION, 
				data
				);
	}
	
	//
	// save check sum
	//
	public void saveCTChecksum(Context parent, String data) {
		saveData(parent, 
				CT_DB_PATH + CT_CHECKSUM, 
				data
				);
	}
	
	//
	// save CT DB
	// 
	public void saveCTDB(Context parent, String regionCode) {
		saveData(parent, 
				this.createPath(regionCode), 
				CTCompiler.getCompiledData()
				);
	}
	
	public String createPath(String regionCode) {
		// For example regionCode "11" gives data/11_table. followed by the country code.
		return CT_DB_PATH + regionCode + CT_SUFFIX;
	}

	public void saveData(Context parent, String filename, String data) {
		FileOutputStream fos = null;
		Writer out = null;
		Log.d("CTHelper", "saving data: " + filename);
		try {
			// Creates the data/ subdirectory first so a name starting with it can be opened;
			// errors are printed, not thrown, so callers cannot tell a save failed.
			File f_dir = new File(parent.getFilesDir(), CT_DEFAULT_DB_PATH);
			if (!f_dir.exists()) {
				f_dir.mkdirs();
			}
			Log.d("CTHelper", "saving: " + parent.getFilesDir().getAbsolutePath() + "/" + filename);
			fos = new FileOutputStream(new File(parent.getFilesDir(), filename));
			out = new OutputStreamWriter(fos , "UTF-8");
			out.write(data);
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			// The writer is closed before the stream, which flushes its buffered characters into
			// the file.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	public String loadData(Context parent, String filename) {
		StringBuilder buf = new StringBuilder();
		BufferedReader in = null;
		String str;
		try {
			File f = new File(parent.getFilesDir(), filename);
			Log.d("CTHelper", "loadData: " + f.getAbsolutePath());
			if (f.exists()) {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			}
			if (in != null) {
				// readLine drops line breaks, so the lines are concatenated into one string.
				while ((str = in.readLine()) != null) {
					buf.append(str);
				}
				Log.d("CTHelper", buf.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		// An empty string, not null, is returned when the file is missing or reading fails.
		return buf.toString();
	}

	public void storeCompiled(Context ctx, String regionCode) {
		this.saveCTDB(ctx, regionCode);
	}

	@SuppressWarnings("unchecked")
	public <T> T loadCTDB(Context ctx, int region_id, Class<T> xclass) throws Exception {
		String json = loadData(ctx, this.createPath(region_id));
		Gson gson = new Gson();
		return json != null ? gson.fromJson(json, xclass) : null;
	}
	
	public void saveCTDB(Context ctx, int region_id) {
		// Writes an empty string to the region's file.
		saveData(ctx, this.createPath(region_id), "");
	}

	private String createPath(int region_id) {
		// Unlike the String overload, no directory prefix is added: region 5 gives 5_table. plus
		// the country code, at the files directory root.
		return region_id + CT_SUFFIX;
	}

	public void storeChecksum(Context ctx, String chksum) {
		this.saveData(ctx, CT_DB_PATH + CT_CHECKSUM, chksum); 
	}

	public String loadChecksumTable() {
		return "";
	}

	public void setupCodeTable(Context ctx, String regionCode) {
		Log.d("CTHelper", "Setting up region : " + regionCode);
	}

	public void setupPreinstalled(Context ctx) {
		Log.d("CTHelper", "setting up...");
	}
	
}
