package com.ixvoro.hd.videos.free.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the two tables the adapter reads and writes. onUpgrade runs only when DATABASE_VERSION
 * is higher than the version stored on disk.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// Called when no database exists in disk and the helper class needs
	// to create a new one.
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created together, so either both exist or, if the second create fails,
		// neither is kept.
		db.execSQL(DataBaseAdapter.DATABASE_CREATE);
		db.execSQL(DataBaseAdapter.DATABASE_CREATE1);


		
	}

	// Called when there is a database version mismatch meaning that
	// the version of the database on disk needs to be upgraded to
	// the current version.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Log the version upgrade.
		Log.w("TaskDBAdapter", "Upgrading from version " + 
				oldVersion + " to " +
				newVersion + ", which will destroy all old data");
		
		db.execSQL("DROP TABLE IF EXISTS " + "TEMPLATE");
		db.execSQL("DROP TABLE IF EXISTS videos");
		db.execSQL("DROP TABLE IF EXISTS downloading");
		onCreate(db);
	}

}
