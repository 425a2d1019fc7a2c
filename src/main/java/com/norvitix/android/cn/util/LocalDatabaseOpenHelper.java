package com.norvitix.android.cn.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's local database. The managers drop and re-create their tables with the data the server
 * sends (the per-region R&lt;region&gt;_* tables among them); this helper creates the fixed tables
 * empty, with the same columns, so they can be queried before the first download, and fills the
 * two form lists that no download provides (title prefixes and birth-year ranges).
 */
public class LocalDatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "norvitix.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = {
		"Region (RegionId Text, NameLang1 Text, NameLang2 Text, TitleLang1 Text, TitleLang2 Text, AwardStatus Text, AreaCode Text)",
		"Bookmark_Cate (BookmarkCateId Text, NameLang1 Text, NameLang2 Text)",
		"Buffet_Category (Id Text, NameLang1 Text, NameLang2 Text)",
		"Buffet_PriceType (Id Text, NameLang1 Text, NameLang2 Text)",
		"Buffet_SpecialDay (Id Text, NameLang1 Text, NameLang2 Text)",
		"Buffet_MinPriceRange (Id Text, NameLang1 Text, NameLang2 Text)",
		"Buffet_MaxPriceRange (Id Text, NameLang1 Text, NameLang2 Text)",
		"Hotpot_Category (Id Text, NameLang1 Text, NameLang2 Text)",
		"Hotpot_Condition (Id Text, NameLang1 Text, NameLang2 Text, QueryName Text, ParameterName Text)",
		"Hotpot_Food (Id Text, GroupId Text, Status Text, NameLang1 Text, NameLang2 Text)",
		"Form_Prefix (Id Text, NameLang1 Text, NameLang2 Text)",
		"Form_BirthYear (Id Text, NameLang1 Text, NameLang2 Text)"
	};

	/** Male first: the sign-up form picks entry 0 for a male and entry 1 for a female account. */
	private static final String[][] PREFIXES = {
		{"1", "先生", "Mr."},
		{"2", "女士", "Ms."}
	};

	/**
	 * The id is the last year of the range, newest first: the sign-up form takes the last entry
	 * whose id is not before the birth year.
	 */
	private static final String[][] BIRTH_YEARS = {
		{"2099", "2000年或以后", "2000 or later"},
		{"1999", "1990-1999", "1990-1999"},
		{"1989", "1980-1989", "1980-1989"},
		{"1979", "1970-1979", "1970-1979"},
		{"1969", "1960-1969", "1960-1969"},
		{"1959", "1959年或以前", "1959 or earlier"}
	};

	private SQLiteDatabase database;

	public LocalDatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
		insertRows(db, "Form_Prefix", PREFIXES);
		insertRows(db, "Form_BirthYear", BIRTH_YEARS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is only version 1.
	}

	/**
	 * Creates the database file and its tables when they do not exist yet.
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (SQLException e) {
			throw new IOException("cannot create " + DATABASE_NAME, e);
		}
	}

	/**
	 * Opens the database for the managers' reads and writes.
	 */
	public void openDataBase() throws SQLException {
		database = getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		super.close();
	}

	private static void insertRows(SQLiteDatabase db, String table, String[][] rows) {
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("Id", row[0]);
			values.put("NameLang1", row[1]);
			values.put("NameLang2", row[2]);
			db.insert(table, null, values);
		}
	}
}
