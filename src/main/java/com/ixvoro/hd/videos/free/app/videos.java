/*
 * Lists the stored videos with title, duration and thumbnail, and plays a tapped one from the
 * external storage download folder in a video viewer. getdataFromdatabase fills parallel arrays
 * and sets the adapter only when at least one row exists. The item click maps the row position
 * back to its title, which is also the file name. onResume loads a new interstitial each time, and
 * playVid alternates between showing it, with playback once it closes, and starting playback
 * directly alongside a StartApp ad.
 */
package com.ixvoro.hd.videos.free.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class videos extends AppCompatActivity {
	ArrayList<HashMap<String, Object>> database;
	String url[], title[], duration[];
	ListView listView;
	private dataListAdapter adapter;
	DataBaseAdapter dataBaseAdapter;
	int total;
	private InterstitialAd mInterstitialAd;
	/**
	 * Set after an interstitial is shown so the next tap plays directly; cleared again by that
	 * direct play.
	 */
	boolean add =false;

	/**
	 * Any item chosen from the popup deletes every entry and closes the screen; the item is not
	 * checked.
	 */
	public void clearAll(View v) {
		PopupMenu popup = new PopupMenu(videos.this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.options, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				DataBaseAdapter  data =new DataBaseAdapter(videos.this);
				data.open().del();
				videos.this.finish();
				return true;
			}
		});

		popup.show(); //showing popup menu
	}


	/**
	 * With zero rows no adapter is set, so the list keeps whatever adapter it had.
	 */
	public void getdataFromdatabase() {

		DataBaseAdapter  data =new DataBaseAdapter(this);
		dataBaseAdapter = data.open();
		database = dataBaseAdapter.getall();
		total =database.size();
		title = new String[total ];
		duration = new String[total ];
		url = new String[total ];
		for (int i = 0; i < database.size(); i++) {

			title[i] = database.get(i).get("title").toString();
			duration[i] = database.get(i).get("duration").toString();
			url[i] = database.get(i).get("url").toString();

		
		
		}
		if(total>0){
			adapter = new dataListAdapter(title, duration, url);
			listView.setAdapter(adapter);
		}
	}

	private AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);


		mAdView = (AdView) findViewById(R.id.admob_adview);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);

		listView = (ListView) findViewById(R.id.list);
		getdataFromdatabase();

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setTypeface(Typeface.createFromAsset(getAssets(),
				"QanelasSoftDEMO-Medium.otf"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes title, whose value is the file name playVid opens.
				playVid(title[position]);
			}
		});







	}

	@Override
	public void onResume() {
		super.onResume();
// Each resume replaces the interstitial; until its load completes, isLoaded is false and taps play
// directly.
mInterstitialAd = new InterstitialAd(this);

// set the ad unit ID
mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

AdRequest adRequest = new AdRequest.Builder().build();

// Load ads into Interstitial Ads
mInterstitialAd.loadAd(adRequest);
		
	}
	class dataListAdapter extends BaseAdapter {
		
		String[] Title = null;
		String[] Duration = null;
		String[] Url = null;
		Bitmap borderPatern;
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
		public View getView(int i, View view,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View myView = inflater.inflate(R.layout.custom, parent, false);
			TextView titleView = (TextView) myView.findViewById(R.id.title);
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "QanelasSoftDEMO-Medium.otf");
			titleView.setTypeface(myTypeface);
		
		ImageView imageView = (ImageView) myView.findViewById(R.id.img);
		TextView detailView = (TextView) myView.findViewById(R.id.detail);
		titleView.setText(Title[i]);
		detailView.setText(Duration[i]);
		detailView.setTypeface(myTypeface);
			// A url stored as the text "null" leaves the layout's default image in place.
			if(!Url[i].equals("null"))
				Picasso.with(videos.this)
						.load(Url[i])
						.into(imageView);

		return myView;
		}
		/**
		 * Tiles borderPatern across a canvas of its own size and draws imgOut at the top-left;
		 * when borderPatern is null, imgOut comes back unchanged.
		 */
		public Bitmap mergeImages(Bitmap imgOut) {
			Bitmap cs = null;
			if (borderPatern != null) {

				cs = Bitmap.createBitmap(borderPatern.getWidth(), borderPatern.getHeight(), borderPatern.getConfig());
				Canvas comboImage = new Canvas(cs);
				Paint paint = new Paint();
				BitmapShader shader = new BitmapShader(borderPatern,
						Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
				paint.setShader(shader);
				comboImage.drawPaint(paint);
				comboImage.drawBitmap(imgOut, 0f, 0f, null);
			} else
				cs = imgOut;
			return cs;

		}

	}
	public void playVid(String vidTitle) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File sdcard = Environment.getExternalStorageDirectory();
		// Example: the title "clip.mp4" resolves to the storage root plus /download/clip.mp4.
		File dir = new File(sdcard + "/download/");
		File file = new File(dir, vidTitle);
		intent.setDataAndType(Uri.fromFile(file), "video/*");
		// Example with an ad loaded each time: tap 1 shows the ad, tap 2 plays directly, tap 3
		// shows an ad again.
		if(mInterstitialAd.isLoaded() && !add) {
			add = true;
			mInterstitialAd.show();

		}
		else
		{
			add = false;


			StartAppSDK.init(videos.this, "YOUR_STARTAPP_APP_ID", true);

			startActivity(intent);

			StartAppAd.showAd(videos.this);


		}
		// Replaces the listener on every call; when a shown ad closes, it starts the intent built
		// in this call.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				startActivity(intent);
			}

		});


	}
}
