/*
 * Lists the downloads stored as in progress, one row each, and reads each row's percentage from
 * the system DownloadManager. getdataFromdatabase loads the entries into parallel arrays indexed
 * by row position and installs a fresh adapter. onStart starts a thread that messages the handler
 * every second, and each message makes the adapter rebind, so getView queries every download's
 * byte counts again. showOptions, reached through a row button's tag, cancels that download,
 * records its id, deletes its entry and reloads the list. onStop and the back press interrupt the
 * polling thread.
 */
package com.ixvoro.hd.videos.free.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class download extends AppCompatActivity {
	/**
	 * Rows from getDownlaoding; each map must hold non-null "title", "duration", "url" and
	 * "lastId" values, or toString throws while loading.
	 */
	ArrayList<HashMap<String, Object>> database;
	/**
	 * Parallel arrays that share the list's row index; lastId holds the DownloadManager id as
	 * text.
	 */
	String url[], title[], duration[], lastId[];
	TextView[] textViews;
	ListView listView;
	private dataListAdapter adapter;
	DataBaseAdapter dataBaseAdapter;
	/**
	 * Last percentage computed per row; it keeps its previous value while the query reports zero
	 * bytes, so a new row shows 0%.
	 */
	int percentage[];
	/**
	 * button1 is overwritten by every getView call; buttons is only sized to the row count, and
	 * its length serves as that count.
	 */
	Button button1, buttons[];
	ProgressBar progressBar1, progressBar;
	DownloadManager mgr;
     int total;
	private AdView mAdView;

	/**
	 * Reopens the database and rebuilds every array at the new size before replacing the adapter,
	 * so percentages restart at 0 after each reload.
	 */
	public void getdataFromdatabase() {

		dataBaseAdapter = new DataBaseAdapter(this);
		dataBaseAdapter = dataBaseAdapter.open();
		database = dataBaseAdapter.getDownlaoding();
		total = database.size();
		title = new String[total];
		duration = new String[total];
		lastId = new String[total];
		url = new String[total];
		percentage = new int[total];
		buttons = new Button[total];
		textViews = new TextView[total];
		for (int i = 0; i < database.size(); i++) {
			title[i] = database.get(i).get("title").toString();
			duration[i] = database.get(i).get("duration").toString();
			url[i] = database.get(i).get("url").toString();
			lastId[i] = database.get(i).get("lastId").toString();
		}

		adapter = new dataListAdapter(title, duration, url);
		listView.setAdapter(adapter);

	}



	@Override
	public void onBackPressed() {

		try {
			background.interrupt();
		} catch (Exception e) {
		}
		super.onBackPressed();

	}

	/**
	 * The polling loop runs while this is below 100; the handler sets 101 once no rows remain,
	 * which ends the thread.
	 */
	int completed = 0;
	Runnable runnable;
	Thread background;
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread, where
	 * notifyDataSetChanged has to be called.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();

			if (buttons.length == 0)
				completed = 101;
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading);
		mAdView = (AdView) findViewById(R.id.admob_adview);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);
		listView = (ListView) findViewById(R.id.list1);
		getdataFromdatabase();

		progressBar1 = (ProgressBar) findViewById(R.id.pb);
		mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setTypeface(Typeface.createFromAsset(getAssets(),
				"QanelasSoftDEMO-Medium.otf"));

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		// A new thread is made on every start; once completed has reached 101, the new thread
		// exits at once.
		background = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (completed < 100) {
						// An interrupt during this sleep throws, and the catch below ends the
						// thread.
						Thread.sleep(1000);

						{
							handler.sendMessage(handler.obtainMessage());
						}
					}
				} catch (Throwable t) {
					// just end the background thread
				}
			}
		});
		background.start();

	}

	@Override
	public void onStop() {
		super.onStop();
		background.interrupt();
	}

	class dataListAdapter extends BaseAdapter {

		String[] Title = null;
		String[] Duration = null;
		String[] Url = null;
		Bitmap borderPatern;
		ViewGroup parent;

		dataListAdapter() {

		}

		public dataListAdapter(String[] Title, String[] Duration, String[] Url) {
			this.Title = Title;
			this.Duration = Duration;
			this.Url = Url;
		}

		@Override
		public int getCount() {
			return Title.length;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view is not reused.
			LayoutInflater inflater = getLayoutInflater();
			this.parent = parent;
			View myView = inflater.inflate(R.layout.list_view, parent, false);
			TextView titleView = (TextView) myView.findViewById(R.id.title);
			button1 = (Button) myView.findViewById(R.id.opt);
			// The tag is the row position, which showOptions reads back to find the download.
			button1.setTag(i);
			titleView.setTypeface(Typeface.createFromAsset(getAssets(),
					"QanelasSoftDEMO-Medium.otf"));
			progressBar = (ProgressBar) myView.findViewById(R.id.pb);

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(Integer.parseInt(lastId[i]));
			Cursor c;
			// If the query fails, the row is returned without title, thumbnail or progress.
			try {
				c = mgr.query(query);
				c.moveToFirst();
			} catch (Exception e) {
				return myView;
			}

			try {
				// Example: 2,500,000 of 10,000,000 bytes gives 2,500,000 * 100 / 10,000,000 = 25;
				// multiplying first in long arithmetic keeps integer precision.
				if (c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) > 0) {

					long progress = c.getLong(c
									.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					long size = c.getLong(c
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					// A zero size is skipped so the division cannot throw.
					if (progress != 0 && size != 0) {
						percentage[i] = (int) ((progress * 100l) / size);

					}
				}


				final TextView textView = (TextView) myView
						.findViewById(R.id.detail);
				textView.setText(percentage[i] + "%");
				progressBar.setProgress(percentage[i]);
			} catch (Exception e) {
				// An empty cursor makes the reads throw, which returns the bare row; finally
				// closes the cursor either way.
				return myView;
			} finally {
				c.close();
			}


			ImageView imageView = (ImageView) myView.findViewById(R.id.img);
			titleView.setText(Title[i]);
			// Picasso loads the thumbnail from the row's url in the background and fills the view
			// when it arrives.
			Picasso.with(download.this)
					.load(Url[i])
					.into(imageView);

			return myView;

		}
		public void updateProgress() {



		}
	}
	/**
	 * Reads each id's byte counts into locals and then rebinds the list; an exception at any row
	 * skips the remaining rows and the rebind.
	 */
	public void updateFill(){
		if(buttons.length>0){
			try {
				for (int i =0; i< lastId.length; i++) {
					mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query inquiry = new DownloadManager.Query();
				inquiry.setFilterById(Integer.parseInt(lastId[i]));
				Cursor c = mgr.query(inquiry);
				c.moveToFirst();

				int bytes_downloaded = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int bytes_total = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					c.close();

				}adapter.notifyDataSetChanged();

			} catch (Exception e) {
			}
		}
	}


	/**
	 * Order: cancel the download, raise MainActivity's flag, store the id under "stopped" in the
	 * "stop" preferences, delete the entry, reload. An exception stops the sequence partway, with
	 * no message.
	 */
	public void showOptions(View v) {

		try {
			// Unboxes the Integer that getView stored as the tag.
			final int pos = (int) v.getTag();

			mgr.remove(Integer.parseInt(lastId[pos]));
			MainActivity.stopped=true;

			SharedPreferences preferences = getSharedPreferences("stop",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("stopped", Integer.parseInt(lastId[pos]));
			// commit writes the preference synchronously before the entry is deleted.
			editor.commit();
			dataBaseAdapter.deleteEntry(lastId[pos]);
			getdataFromdatabase();
		} catch (Exception e) {

		}

		
	}

	private class progress extends AsyncTask<Void, Void, Boolean> {
		TextView det;
		Button fill;
		int position;

		@Override
		protected Boolean doInBackground(Void... params) {
			return false;

		}

		@Override
		protected void onPostExecute(Boolean param) {

		}
	}
}
