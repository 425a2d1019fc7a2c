/*
 * Keeps the login state, token and expiry in static fields shared by the whole process. It stores
 * them in a cache-directory file named by getAlias, which is the upper-case hex MD5 of ANDROID_ID.
 * checkUserCredentials reads that file and splits it into token and expiry. It then either
 * restores the login, including ORTokenHandler.user_token, or calls expungeUserCredentials. That
 * method deletes the file and resets all four values.
 */
package com.norvitix.napi;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class User {  
	
	public static boolean loginState = false;
	
	public static String token = "";
	
	public static long timestamp = 0;
	
	public static String getAlias(Activity parent) {
		String android_id = Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);
		return computeHash(android_id);
	}
	
	public static void expungeUserCredentials(Activity parent) {
		File u = new File(parent.getBaseContext().getCacheDir(), getAlias(parent));
		if (u.exists()) {
			u.delete();
		}
		loginState = false;
		token = "";
		timestamp = 0;
		ORTokenHandler.user_token = "";
		Log.d("OH", "ok");
	}
	
    // upper-case hex MD5 of the input, empty string on failure
    private static String computeHash(String input) 
    { 
         String out = ""; 
         try 
         { 
              MessageDigest digest = MessageDigest.getInstance("MD5"); 
              digest.update(input.getBytes()); 
              byte[] output = digest.digest(); 
              StringBuffer hexString = new StringBuffer(); 
              for (int i=0;i<output.length;i++)
              { 
                    // Pads bytes below 0x10 with a leading zero so each byte gives two digits,
                    // e.g. 0x0A becomes "0a", then "0A" after upper-casing.
                    hexString.append(Integer.toHexString(0xFF & output[i]).length()<=1?"0":"")
                          .append(Integer.toHexString(0xFF & output[i])); 
              } 
              out = hexString.toString().toUpperCase(); 
          } catch (Exception e) { 
          } 
          return out; 

    }  
	
	public static String checkUserCredentials(Activity parent) {
		Log.d("ORLogin", "checking credentials");
		String data = loadUserCredentials(parent);
		if (data != null) {
			Log.d("User", "got user data");
			// The pattern matches the literal separator #$#, e.g. "abc#$#5000" gives token "abc"
			// and expiry 5000; with fewer than two parts the fields stay unchanged and the raw
			// contents are returned.
			String[] params = data.split("[#][$][#]");
			if (params.length >= 2) {
				token = params[0];
				// A non-numeric second field throws NumberFormatException to the caller.
				timestamp = Long.parseLong(params[1]);
				Log.d("User", "expire: " + timestamp + " " + System.currentTimeMillis());
				// Expiry is absolute epoch milliseconds, so 5000 is already past: the file is
				// expunged and null returned.
				if (timestamp < System.currentTimeMillis()) {
					expungeUserCredentials(parent);
					loginState = false;
					data = null;
					Log.d("User", "expired and expunged");
				} else {
					loginState = true;
					ORTokenHandler.user_token = token;
					Log.d("User", "got user");
					data = token;
				}
			}
		}
		return data;
	}

	public static String loadUserCredentials(Activity parent) {
		String data = null;
		
		InputStream in = null;
		ByteArrayOutputStream bas = null;
		
		try {
			try {
				File u = new File(parent.getBaseContext().getCacheDir(), getAlias(parent));
				if (!u.exists()) {
					return data;
				}
				in = new FileInputStream( u );
				if (in == null) {
					return data;
				}
				// At least one byte so read never gets an empty buffer, which would return 0
				// forever and keep the loop spinning.
				byte[] buf = new byte[Math.max(in.available(), 1)];
				bas = new ByteArrayOutputStream();
				int n;
				while ((n = in.read(buf)) >= 0) {
					bas.write(buf, 0, n);
				}
				// Decodes with the platform default charset; a missing file or read failure leaves
				// null.
				data = bas.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} finally {
			if (bas != null) {
				try { bas.close(); } catch (Exception e) { e.printStackTrace(); }
			}
			if (in != null) {
				try { in.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
		return data;
	}
	
}
