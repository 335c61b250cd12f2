package com.ixvoro.hd.videos.free.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoUpdateBroadcastReceiver extends BroadcastReceiver{
	DataBaseAdapter adapter;
	ArrayList<HashMap<String, Object>> database;
	String title;
	String duration;
	String url;
  @Override
  public void onReceive(Context context, Intent intent) {
    /*** Open and initialise the database ***/
	  adapter=new DataBaseAdapter(context);
		adapter = adapter.open();
    
    SharedPreferences sharedPreferences = context.getSharedPreferences("stop", Context.MODE_PRIVATE);
	int stopped=sharedPreferences.getInt("stopped", 0);
    
    /*** Check to see if a download has completed ***/
    if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
    {
      /*** Get the download ID; the stopped download is not moved to the videos table ***/
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      // The download whose id matches the saved "stopped" value stays in the downloading table.
      // The preference defaults to 0 when nothing is saved, and a missing id extra reads as -1.
      if(downloadId!=stopped)
      {
    	  adapter.close();
    	  adapter=new DataBaseAdapter(context);
    		adapter = adapter.open();
    	  
    	  // downloading.lastId holds the download id as text, so the id is matched as a string. A
    	  // download with no row is passed over.
    	  database=adapter.selectone(downloadId+"");
    	  if(!database.isEmpty()){
    	  title=database.get(0).get("title").toString();
  	      duration=database.get(0).get("duration").toString();
  	      url=database.get(0).get("url").toString();
    	  // The row is copied into videos before it is removed from downloading.
    	  adapter.insertEntry(title, duration, url);
    	  adapter.deleteEntry(downloadId+"");
    	  }
      }

      }
    
  if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
	  
	   Intent i = new Intent(context, download.class);
	   // A receiver context has no task of its own, so a new one is needed.
	   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   context.startActivity(i);    
	  }
	  adapter.close();
 
  }
}
