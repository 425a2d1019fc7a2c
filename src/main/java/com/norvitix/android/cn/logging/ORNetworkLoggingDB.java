/*
 * Stores network call log entries in one SQLite table, with time, API name and response time all
 * kept as text. addLog inserts one row, getLog reads every row newest first into maps, and
 * clearLog deletes all rows. SQLiteOpenHelper opens the database on first use and runs onCreate or
 * onUpgrade when needed.
 */
package com.norvitix.android.cn.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ORNetworkLoggingDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "NETWROK_LOGGING";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "Network_log";
	public static final String ROW_ID = "_id";
	public static final String TIME = "TIME";
	public static final String API_CALL = "API_CALL";
	public static final String RESPONSE_TIME = "RESPONSE_TIME";

	public ORNetworkLoggingDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// ROW_ID is an autoincrement key; the other columns are TEXT, so values are stored as the
		// strings they are given.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TIME + " TEXT, " + API_CALL + " TEXT, " + RESPONSE_TIME + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table with all its rows and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}

	public void addLog(String time, String api_name, String repTime)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TIME, time);
		values.put(API_CALL, api_name);
		values.put(RESPONSE_TIME, repTime);

		db.insert(TABLE_NAME, null, values);
	}

	public ArrayList<HashMap<String, String>> getLog()
	{

		SQLiteDatabase db = getReadableDatabase();

		String[] projection = { ROW_ID, TIME, API_CALL, RESPONSE_TIME };

		// TIME is text, so this is string order; epoch-millisecond strings of equal length sort
		// the same way as their numbers.
		String sortOrder = TIME + " DESC";

		Cursor mCursor = db.query(TABLE_NAME, projection, null, null, null, null, sortOrder);

		ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();

		for (mCursor.moveToFirst(); mCursor.isAfterLast() == false; mCursor.moveToNext())
		{
			HashMap<String,String> map = new HashMap<String, String>();
			
			// The map keys differ from the column names; the activity reads these keys, including
			// the spelling ResposeTime.
			map.put("Date", mCursor.getString(mCursor.getColumnIndex(TIME)));
			map.put("API", mCursor.getString(mCursor.getColumnIndex(API_CALL)));
			map.put("ResposeTime", mCursor.getString(mCursor.getColumnIndex(RESPONSE_TIME)));

			mArrayList.add(map);
		}
		mCursor.close();
		return mArrayList;
	}

	public void clearLog()
	{
		SQLiteDatabase db = getWritableDatabase();

		// A null where clause deletes every row.
		db.delete(TABLE_NAME, null, null);

	}
}
