/*
 * Lazily builds one shared LocalDatabaseOpenHelper from the application context, creating and then
 * opening its database on first use, and returns that cached helper on every later call.
 */
package com.norvitix.android.cn.manager;

import android.database.SQLException;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.util.LocalDatabaseOpenHelper;

import java.io.IOException;

public class DatabaseManager {
	private static LocalDatabaseOpenHelper localDatabaseOpenHelper;

	public static LocalDatabaseOpenHelper getLocalDatabaseHelper(){
		if(localDatabaseOpenHelper==null){
			LocalDatabaseOpenHelper helper = new LocalDatabaseOpenHelper(NorvitixApp.getContext());
			
			try {  
				helper.createDataBase();  
	 		} catch (IOException e) {                                           
	    		// An IOException from creation is rethrown as an Error, so callers cannot catch it
	    		// as an ordinary exception.
	    		throw new Error("Unable to create database");  
			}  
			try {  
				helper.openDataBase();
			}catch(SQLException sqle){  
			    throw sqle;  
			}
			// The helper is cached only after both create and open succeed, so a failure leaves
			// the field null and the next call tries again.
			localDatabaseOpenHelper = helper;
		}
		return localDatabaseOpenHelper;
	}
	
}
