/*
 * Stores the login result the page reports in User's static fields and writes the token with an
 * expiry time to a cache file named by User.getAlias. Checking and clearing credentials are left
 * to User.
 */
package com.norvitix.napi;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ORLogin extends ORJSInterface {
	
    public ORLogin(Activity parent_) {
        super(parent_);
    }
    
    public String setUserCredentials(
    		boolean loginState_, String token_, long timestamp_) {
    	Log.d("ORLogin", "attempting to write user info");
    	
    	User.loginState = loginState_;
    	User.token = token_;
    	// Expiry is now plus 30 days: 1000*60*60*24*30 = 2,592,000,000 ms. The long literals keep
    	// the product from overflowing int.
    	User.timestamp = System.currentTimeMillis() 
    			+ 1000l * 60l * 60l * 24l * 30l;
    	writeUserCredentials(User.token, User.timestamp);
    	
        return null;
    }
    
    public String checkUserCredentials() {
    	return User.checkUserCredentials(this.getParent());
    }
    
    public String expungeUserCredentials() {
    	User.expungeUserCredentials(this.getParent());
    	
    	return null;
    }
    
    public String getState() {
    	
    	// Returns the text "true" or "false" for the page.
    	return User.loginState?"true":"false";
    }
    
    /**
     * File content is the token, the separator "#$#", then the millisecond number; token "abc"
     * gives "abc#$#" followed by the digits. Failures are only printed, and the caller is not
     * told.
     */
    public void writeUserCredentials(String token, long timestamp_) {
    	// overwrite any existing file
    	File file = new File(getContext().getCacheDir(), User.getAlias(getParent()));

    	FileOutputStream fos = null;
    	
    	try {
    		
    		fos = new FileOutputStream(file);
			if(fos != null) {
				
				String write = token + "#$#" + timestamp_;
				
				// getBytes uses the platform default charset.
				fos.write(write.getBytes());
				Log.d("ORLogin", "written");
			}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(fos != null) {
    			try {
    				Log.d("ORLogin", "success");
    				fos.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    	}
    }
}
