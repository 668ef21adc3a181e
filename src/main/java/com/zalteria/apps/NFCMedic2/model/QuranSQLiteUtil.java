/*
 * SQLiteOpenHelper for one records table with an autoincrement integer _id and five text columns,
 * of which favourite is required. The one-argument constructor opens the database named by
 * SQLITE_NAME_TAG at DATABASE_VERSION. onCreate builds the table when the database file is new,
 * and onUpgrade drops and rebuilds it, so an upgrade discards every row.
 */
package com.zalteria.apps.NFCMedic2.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuranSQLiteUtil extends SQLiteOpenHelper
{
	private static final String SQLITE_NAME_TAG = "ALQURAN_ALKAREEM";
	
	private String RECORDS_TABLE = "records";
	
	private final String RECORD_ID_COLUMN_NAME = "_id";
	private final String RECORD_TITLE_COLUMN_NAME = "record_title";
	private final String RECORD_URL_COLUMN_NAME = "record_url";
	private final String RECORD_PATH_COLUMN_NAME = "record_path";
	private final String SHAIKH_NAME_COLUMN_NAME = "shaikh_name_resource_id";
	private final String FAVOURITE_COLUMN_NAME = "favourite";
	
	/**
	 * These indexes follow the column order in DATABASE_CREATE, so they match a cursor only when a
	 * query selects all columns in that order.
	 */
	private final int ID_COLUMN_NUMBER = 0;
	private final int TITLE_COLUMN_NUMBER = 1;
	private final int URL_COLUMN_NUMBER = 2;
	private final int PATH_COLUMN_NUMBER = 3;
	private final int SHAIKH_NAME_COLUMN_NUMBER = 4;
	private final int FAVOURITE_COLUMN_NUMBER = 5;
	
	private final String DATABASE_CREATE = "create table " + RECORDS_TABLE + 
			"(" + RECORD_ID_COLUMN_NAME + " integer primary key autoincrement, " +
			RECORD_TITLE_COLUMN_NAME + " text, " +
			RECORD_URL_COLUMN_NAME + " text, " + 
			RECORD_PATH_COLUMN_NAME + " text, " +
			SHAIKH_NAME_COLUMN_NAME + " text, " + 
			FAVOURITE_COLUMN_NAME + " text not null);";
	
	/**
	 * Raising this number makes existing databases run onUpgrade when next opened, wiping the
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;
	

	/**
	 * Lets callers choose the name and version; a different name opens a separate database file.
	 */
	public QuranSQLiteUtil(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public QuranSQLiteUtil(Context context)
	{
		super(context, SQLITE_NAME_TAG, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		db.execSQL("DROP TABLE IF EXISTS " + RECORDS_TABLE);
		onCreate(db);
	}
}
