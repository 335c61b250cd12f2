/*
 * Wraps the SQLite file downloader.db, which has a videos table of saved entries and a downloading
 * table of entries in progress keyed by a text lastId. The db field is only assigned in open(), so
 * every other method needs open() to have run first, and close() or del() ends that handle.
 * Readers copy cursor columns into maps keyed by column name. The broadcast receiver uses
 * selectone, insertEntry and deleteEntry in that order to move a finished download from
 * downloading into videos.
 */
package com.ixvoro.hd.videos.free.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class DataBaseAdapter 
{
	
	/**** The index of the title column */
	public static final int NAME_COLUMN = 1;
	
	
	/**
	 * The helper runs both create statements the first time the file is opened and drops and
	 * recreates the tables when the version changes.
	 */
	private DataBaseHelper dbHelper;

	/**** Variable to hold the database instance */
	public SQLiteDatabase db;
	
	/**** Database Name */
	static final String DATABASE_NAME="downloader.db";
	/**** Database Version */
	static final int DATABASE_VERSION=1;
	
	
	/**** Context of the Application */
	private final Context context;

	static final String DATABASE_CREATE = "create table videos( ID integer primary key autoincrement," +
		"title text,duration text,url text); ";
	/**
	 * lastId is a text column, so callers pass the numeric download id as a string, for example id
	 * 42 is stored and matched as "42".
	 */
	static final String DATABASE_CREATE1 = "create table downloading( ID integer primary key autoincrement," +
		"title text,duration text,url text,lastId text); ";


	
	/**** Public Constructor */
	public DataBaseAdapter(Context ctx) 
	{
		this.context = ctx;
		// Building the adapter does not touch the file; db stays null until open() is called.
		dbHelper = new DataBaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
	
	/**** Close the database */
	public void close() 
	{

		db.close();
	}
	
	/**** Delete all saved videos and close the database */
	public void del() 
	{

		// Only the videos table is cleared; rows in downloading remain, and because the handle is
		// closed here the adapter must be opened again before further use.
		db.execSQL("delete from videos");
		db.close();
	}
	
	/**** Provide a method to access the Database externally */
	public SQLiteDatabase getDatabaseInstance()
	{
		return db;
	}
	
	/**** Get all records from the downloading table */
	public ArrayList<HashMap<String, Object>> getDownlaoding()
	{
		ArrayList<HashMap<String, Object>> muvdetail = new ArrayList<HashMap<String, Object>>();
		// Newest rows come first because of ID DESC; an empty table fails moveToFirst and yields
		// an empty list.
		Cursor cursor = db.rawQuery("select * from downloading ORDER BY ID  DESC", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> muvdetails = new HashMap<String, Object>();
				
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String d = cursor.getString(cursor.getColumnIndex("duration"));
				String u = cursor.getString(cursor.getColumnIndex("url"));
				String lastId = cursor.getString(cursor.getColumnIndex("lastId"));
				muvdetails.put("title", title);
				muvdetails.put("duration", d);
				muvdetails.put("url", u);
				muvdetails.put("lastId", lastId);
				cursor.moveToNext();
				muvdetail.add(muvdetails);
			}
		}
		cursor.close();
		return muvdetail;
	}
		
	/**** Get all records from the videos table */
	public ArrayList<HashMap<String, Object>> getall()
	{
		ArrayList<HashMap<String, Object>> muvdetail = new ArrayList<HashMap<String, Object>>();
		// Unlike the downloading rows, these maps have no lastId key because the videos table has
		// no such column.
		Cursor cursor = db.rawQuery("select * from videos ORDER BY ID  DESC", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> muvdetails = new HashMap<String, Object>();
				
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String d = cursor.getString(cursor.getColumnIndex("duration"));
				String u = cursor.getString(cursor.getColumnIndex("url"));

				muvdetails.put("title", title);
				muvdetails.put("duration", d);
				muvdetails.put("url", u);

				cursor.moveToNext();
				muvdetail.add(muvdetails);
			}
		}
		cursor.close();
		return muvdetail;
	}
		
	/**** Method to insert Details into the Database */

	public void insertEntry(String title,String duration,String url)
	{
		
		ContentValues values=new ContentValues();
		values.put("title", title);
		values.put("duration", duration);
		values.put("url", url);
		db.insert("videos", null, values);
	}
	
	/**** Method to insert Details into the Database */

	public void insertDownloading(String title,String duration,String url,String lastId)
	{
		
		ContentValues values=new ContentValues();
		values.put("title", title);
		values.put("duration", duration);
		values.put("url", url);
		values.put("lastId", lastId);
		db.insert("downloading", null, values);
	}

		
	/**** Method To Check Whether The Database have any Rows */

	public boolean isEmpty() {
		Cursor cursor = db.rawQuery("SELECT count(*) FROM videos", null);
		int i;
		cursor.moveToFirst();
		// count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid
		// even for an empty table.
		i = cursor.getInt(0);
		cursor.close();
		if (i <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**** Method to Open The Database */

	public DataBaseAdapter open() throws SQLException 
	{
		// May trigger the helper's onCreate or onUpgrade before returning the handle.
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	
	/**** Method to Delete a Particular Row */
	public int deleteEntry(String Id)
	{
		String where="lastId=?";
		// Every downloading row with this lastId is removed, and the return value is how many
		// there were, 0 when none matched.
		int numberOFEntriesDeleted= db.delete("downloading", where, new String[]{Id}) ;
		return numberOFEntriesDeleted;
	}

		public int deleteEntryTitle(String name)
		{
			String where="title=?";
			// Title must match exactly and only the downloading table is affected.
			int numberOFEntriesDeleted= db.delete("downloading", where, new String[]{name}) ;
			return numberOFEntriesDeleted;
		}
		
		
	/**** Method to get the downloading entry with the given download id */
	public ArrayList<HashMap<String, Object>> selectone(String lastId)
	{
		ArrayList<HashMap<String, Object>> muvdetail = new ArrayList<HashMap<String, Object>>();
		try{
			// Only the first matching row is read, and its lastId is not copied into the map.
			Cursor cursor = db.rawQuery("SELECT * FROM downloading where lastId=?", new String[]{lastId});
			if(cursor.moveToFirst())
			{
				HashMap<String, Object> muvdetails = new HashMap<String, Object>();				
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String d = cursor.getString(cursor.getColumnIndex("duration"));
				String u = cursor.getString(cursor.getColumnIndex("url"));
				muvdetails.put("title", title);
				muvdetails.put("duration", d);
				muvdetails.put("url", u);
				muvdetail.add(muvdetails);
			}
			cursor.close();
		}catch(Exception e){
		}
		
		// A failed query leaves the list empty, which the caller cannot tell apart from no
		// matching row.
		return muvdetail;
	}
	
	
}
