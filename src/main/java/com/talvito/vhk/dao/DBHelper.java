/*
 * Opens or creates the app's SQLite file. onCreate builds the three tables the first time the file
 * is opened, and createDataBase forces that first opening early.
 */
package com.talvito.vhk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tables volume, tim and mode. idx is AUTOINCREMENT, since BaseDAO reads sqlite_sequence.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "vhk.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table volume (idx integer primary key autoincrement, system integer, voice_call integer,"
				+ " media integer, alarm integer, ring integer, notification integer, dtmf integer, mute integer, vibrate integer)");
		// The volume column holds the idx of a volume row; initial and state start at 0 when not
		// given.
		db.execSQL("create table tim (idx integer primary key autoincrement, title text, start text, end text,"
				+ " volume integer, repeat text, initial integer default 0, state integer default 0)");
		db.execSQL("create table mode (idx integer primary key autoincrement, title text, state integer default 0,"
				+ " volume integer, initial integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database and its tables on first run.
	 */
	public void createDataBase() {
		// Opening for writing runs onCreate when the file is new; the handle is closed at once,
		// since only that side effect is wanted.
		getWritableDatabase().close();
	}
}
