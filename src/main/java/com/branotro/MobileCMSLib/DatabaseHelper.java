package com.branotro.MobileCMSLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the device database and creates the Device table with its fixed columns. DeviceDAO adds
 * the optional columns and the VDET table itself.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "devices.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// devid is the rowid, so SQLite assigns it on insert.
		db.execSQL("create table Device(" +
				"  devid integer primary key " +
				",name text default '' " +
				",host text default '' " +
				",username text default '' " +
				",password text default '' " +
				",nchannels integer default 0 " +
				",rank integer default 0 " +
				",hostname text default '' " +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
