package com.gizwits.opensource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local names and images of the sub-devices, one img_db row per gateway did (cDid) and
 * sub-device id (sDid).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chlorop.db";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table img_db (cDid text, sDid text, img_id integer, device_name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one.
	}
}
