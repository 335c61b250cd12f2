/*
 * Lets the user paste a video link, resolve it to a downloadable file, preview its thumbnail and
 * pass the file to the system DownloadManager, with ads around each action. A search click rejects
 * YouTube links and takes links ending in .mp4 as the file itself. Other links run LongOperation,
 * which asks an info server for the file URL, name, thumbnail and duration. These results sit in
 * shared fields that the download click later reads through the downloading task and
 * startDownload, which also records the job in DataBaseAdapter. Each button switches between
 * showing a loaded interstitial and doing its action, using its own boolean flag.
 */
package com.ixvoro.hd.videos.free.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions for the storage permission; it lets a permission
     * result be matched to this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Assigned in onCreate after the search listener is registered; that works because the
     * listener only touches it when clicked, not when it is registered.
     */
    Button downloadButton;
    ProgressBar scanProgress;
    DataBaseAdapter dataBaseAdapter;
    EditText text;
    URL url = null;
    InputStream inputStream = null;
    private InterstitialAd mInterstitialAd;
    /**
     * One ad flag per button: add for the videos button, add1 for the downloads button, search for
     * the search button, down for the download button and back for the back key. A true flag means
     * the last click on that button showed an interstitial, so the next click skips the ad and
     * acts directly.
     */
    boolean add=false,add1=false,search=false,down=false,back=false;
    /**
     * Set either to the pasted .mp4 link or to the URL returned by the info server; the download
     * click reads whatever value it holds at that moment.
     */
    String downloadURL=null;
    ImageView thumb;
    /**
     * Result flag for the last lookup, read in LongOperation.onPostExecute; the search click
     * resets it to true before each lookup, because an earlier failure leaves it false.
     */
    Boolean found = true;
    /**
     * The literal string "null" marks a missing thumbnail, and loadimg tests for it; duration
     * holds the formatted length or an empty string.
     */
    static String thumbnail="null",duration="null";
    static DownloadManager mgr = null;
    /**
     * Static, so the lookup and download paths share these values; a new search overwrites
     * filename and link before any earlier download task reads them.
     */
    static String filename;
    static Boolean stopped = false;
    static String link;
    private AdView mAdView;

    /**
     * Picasso target that shows the thumbnail and the play overlay only once the bitmap arrives; a
     * failed load leaves both hidden. Keeping it in a field holds a strong reference for the life
     * of the activity.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            thumb.setVisibility(View.VISIBLE);
            thumb.setImageBitmap(bitmap);
            findViewById(R.id.play).setVisibility(View.VISIBLE);
        }
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Replaces both path separators so a server-supplied title cannot create subdirectories in
     * Downloads, e.g. "a/b\c.mp4" becomes "a_b_c.mp4".
     */
    private static String fileNameOf(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    private String convertStreamToString(java.io.InputStream is) {
        // The delimiter \A matches only at the start of input, so one next() call returns the
        // whole stream; an empty stream has no token and gives "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void showWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        String msg1 = "Do you want to exit?",button1,button2;
        button1 = "Yes"; button2 = "No";
        // The "Yes" label is attached to the negative button, and that is the button that finishes
        // the activity; the "No" positive button only dismisses the dialog.
        builder.setMessage(msg1).setNegativeButton(button1, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
            }
        }).setPositiveButton(button2, new DialogInterface.OnClickListener() {
             public void onClick(final DialogInterface dialog, final int id) {
                 dialog.cancel();
             }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when the permission is already held or the device is below API 23.
     * Otherwise it starts a request, through a rationale dialog if the system asks for one, and
     * returns false right away, since the user's answer arrives later. onCreate ignores the return
     * value.
     */
    public boolean checkPermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Allow \\\"ALL VIDEO FORMATE DOWNLOADER\\\"to save your file");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }else{
                isGranted=true;
            }
        }else{
            isGranted = true;
        }
        return isGranted;
    }
    public void clearText(View view){
        text.setText("");
    }
    /**
     * Runs on the UI thread after a successful lookup. It re-enables the download button, then
     * loads the remote thumbnail through target, or shows a black placeholder with the play
     * overlay when the thumbnail is still "null". Exceptions from parsing or loading are ignored.
     */
    public void loadimg(){
        scanProgress.setVisibility(View.GONE);
        downloadButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.btn));
        downloadButton.setEnabled(true);
        try {
            if(!(thumbnail.equals("null"))){
                thumb.clearColorFilter();
                Picasso.with(this).load(Uri.parse(thumbnail)).into(target);
            }else{
                thumb.setVisibility(View.VISIBLE);
                findViewById(R.id.play).setVisibility(View.VISIBLE);
                thumb.setImageDrawable(getResources().getDrawable(R.drawable.black));
            }
        }catch (Exception e){

        }
    }
    /**
     * Shown when the lookup fails. The download button stays disabled, so the stale downloadURL
     * cannot be used from this screen until a later lookup succeeds.
     */
    public void notfound(){
        downloadButton.setEnabled(false);
        scanProgress.setVisibility(View.GONE);
        downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notfound));
        thumb.setImageDrawable(getResources().getDrawable(R.drawable.vid));
    }
    @Override
    public void onBackPressed(){
        // The first back press with a loaded ad shows it, and the listener set below shows the
        // exit dialog when the ad closes. The next press, or any press without a loaded ad, shows
        // the dialog directly and resets the flag.
        if((mInterstitialAd.isLoaded()) && (!back)){
            back = true;
            mInterstitialAd.show();
        } else {
            back = false;
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
            showWarning();
            StartAppAd.onBackPressed(this);
        }
        mInterstitialAd.setAdListener(new AdListener(){
            @Override public void onAdClosed(){
                super.onAdClosed();
                showWarning();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = (AdView) findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ImageButton button = (ImageButton) findViewById(R.id.button);
        text = (EditText) findViewById(R.id.editText);
        thumb = (ImageView)findViewById(R.id.imageView);
        dataBaseAdapter = new DataBaseAdapter(this);
        // open() returns the adapter to use afterwards, so its result replaces the field.
        dataBaseAdapter = dataBaseAdapter.open();
        scanProgress = (ProgressBar)findViewById(R.id.scan_progress);
        scanProgress.setVisibility(View.GONE);
        // The result is not checked here; a download can still be queued before the storage
        // permission is granted.
        checkPermission();
        ImageButton share = (ImageButton) findViewById(R.id.rate);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //Open the Particular App Link
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.ixvoro.hd.videos.free.app")));
                } catch (android.content.ActivityNotFoundException anfe) {
                } catch (Exception e) {

                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumb.setImageDrawable(null);
                downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notfound));
                downloadButton.setEnabled(false);
                MainActivity.this.findViewById(R.id.play).setVisibility(View.GONE);
                link = text.getText().toString();
                // Links containing "youtu.be" or "youtube" are refused with a toast; an empty link
                // does nothing.
                if(!(link.contains("youtu.be")) && !(link.contains("youtube"))) {
                    if(!link.equals("")){
                        // Ad pattern shared by every button: with a loaded ad and a false flag,
                        // show the ad and let the listener set below act on close. Otherwise act
                        // immediately and clear the flag, so ads appear on every other click at
                        // most.
                        if((mInterstitialAd.isLoaded()) && (!search)){
                            search = true;
                            mInterstitialAd.show();
                        } else {
                            search = false;
                            StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", true);
                            StartAppAd.showAd(MainActivity.this) ;
                            if(link.endsWith(".mp4")){
                                String[] split = link.split("/");
                                filename = split[split.length - 1];
                                downloadURL = link;
                                thumbnail = "null";
                                downloadButton.setEnabled(true);
                                downloadButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.btn));
                                duration = "";
                            }else{
                                thumbnail = "null";
                                found = true;
                                // The lookup runs off the UI thread; the progress bar set after it
                                // stays visible until onPostExecute calls loadimg or notfound.
                                new LongOperation().execute();
                                scanProgress.setVisibility(View.VISIBLE);
                            }
                        }
                        // A new listener replaces the previous one on each click, so closing the
                        // ad repeats the same resolution step as the direct branch for the current
                        // link.
                        mInterstitialAd.setAdListener(new AdListener() {
                            public void onAdClosed() {
                              super.onAdClosed();
                                if(link.endsWith(".mp4")){
                                    String[] split = link.split("/");
                                    filename = split[split.length - 1];
                                    downloadURL = link;
                                    thumbnail = "null";
                                    downloadButton.setEnabled(true);
                                    downloadButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.btn));
                                    duration = "";
                                }else{
                                    thumbnail = "null";
                                    found = true;
                                    new LongOperation().execute();
                                    scanProgress.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Unable to Download Youtube Videos", Toast.LENGTH_LONG).show();
                }
            }
        });
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((mInterstitialAd.isLoaded()) && (!down)){
                    down = true;
                    mInterstitialAd.show();
                } else {
                    down = false;
                    StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", true);
                    StartAppAd.showAd(MainActivity.this) ;
                }
                // Replaces any earlier listener with one that does nothing, so closing this ad
                // does not rerun a search or open another screen; the download below starts
                // whether or not the ad is shown.
                mInterstitialAd.setAdListener(new AdListener(){});
                downloadButton.setEnabled(false);
                downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notfound));
                // Clears the form before the task runs; the download still uses the downloadURL
                // and filename already stored.
                text.setText("");
                thumb.setImageBitmap(null);
                MainActivity.this.findViewById(R.id.play).setVisibility(View.GONE);
                // This catch only covers starting the task. Errors inside startDownload are caught
                // in the background thread, so the "Downloading Started" toast appears either way.
                try {
                    new downloading().execute();
                    Toast.makeText(MainActivity.this, "Downloading Started", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    Toast.makeText(MainActivity.this, "Unabe to Download", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton videos = (ImageButton) findViewById(R.id.vid);
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same alternation as the search button; the activity opens either immediately or
                // when the ad closes.
                if((mInterstitialAd.isLoaded()) && (!add)){
                    add = true;
                    mInterstitialAd.show();
                } else {
                    add = false;
                    StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", true);
                    final Intent i = new Intent(MainActivity.this, videos.class);
                    startActivity(i);
                    StartAppAd.showAd(MainActivity.this) ;
                }
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override public void onAdClosed(){
                        super.onAdClosed();
                        final Intent i = new Intent(MainActivity.this, videos.class);
                        startActivity(i);
                    }
                });
            }
        });
        ImageButton downloads = (ImageButton) findViewById(R.id.down);
        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((mInterstitialAd.isLoaded()) && (!add1)){
                    add1 = true;
                    mInterstitialAd.show();
                }else {
                    add1 = false;
                    StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", true);
                    final Intent i = new Intent(MainActivity.this, download.class);
                    startActivity(i);
                    StartAppAd.showAd(MainActivity.this) ;
                }
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override public void onAdClosed(){
                        super.onAdClosed();
                        final Intent i = new Intent(MainActivity.this, download.class);
                        startActivity(i);
                    }
                });
            }
        });
    }

    /**
     * Resolves the pasted link in the background and reports through the shared fields. found
     * decides which of loadimg or notfound onPostExecute calls.
     */
    private class LongOperation extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Sets the process-wide default factory, so it affects every later HttpsURLConnection
            // in the app, not just this request.
            HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
            String api = "https://",infoAddress="";
            // The info server is picked by the current UTC hour
            Calendar c =  Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(new Date());
            // Hours 0 through 12 UTC use info-one and hours 13 through 23 use info-two, e.g. 12:59
            // goes to info-one and 13:00 to info-two.
            if(c.get(Calendar.HOUR_OF_DAY)>=0 && c.get(Calendar.HOUR_OF_DAY)<=12){
                api = api+"info-one.";
            }else{
                api = api+"info-two.";
            }
            api = api + "videoinfo.example/api/info?url=";
            URL infoUrl = null;
            JSONObject obj1 = null;
            try {
                // The link is URL-encoded as one query value so its own "?" and "&" stay part of
                // the parameter.
                infoAddress = api + URLEncoder.encode(link, "UTF-8");
                infoUrl = new URL(infoAddress);
                HttpURLConnection con = (HttpURLConnection) infoUrl.openConnection();
                // Only HTTP 500 is caught here; other error codes make getInputStream throw, and
                // the IOException branch below sets found false.
                if(con.getResponseCode()==HttpURLConnection.HTTP_INTERNAL_ERROR){
                    found = false;
                    return null;
                }
                InputStream in = new BufferedInputStream(con.getInputStream());
                obj1 = new JSONObject(convertStreamToString(in));
                in.close();
                try {
                    // A missing url, title or ext under "info" marks the lookup as failed, but the
                    // thumbnail and duration are still read.
                    downloadURL = obj1.getJSONObject("info").get("url").toString();
                    filename = fileNameOf(obj1.getJSONObject("info").get("title").toString() + "." + obj1.getJSONObject("info").get("ext").toString());
                }catch(Exception e){
                    found = false;
                }
                try {
                    // Thumbnail is optional; when it is absent, the "null" set before the task
                    // keeps the placeholder path in loadimg.
                    thumbnail = obj1.getJSONObject("info").get("thumbnail").toString();
                } catch (Exception e) {
                }
                try {
                    duration = obj1.getJSONObject("info").get("duration").toString();
                    // Seconds are split without zero padding, e.g. 3725 gives 1 hour, 62 - 60 = 2
                    // minutes and 3725 - 3600 - 120 = 5 seconds, so "1:2:5"; 65 gives "1:5". For
                    // 0, no branch matches and "0" stays. A non-integer value such as "12.5"
                    // throws and leaves "".
                    long dur = Integer.parseInt(duration);
                    long hours = TimeUnit.SECONDS.toHours(dur);
                    long minutes = TimeUnit.SECONDS.toMinutes(dur) - TimeUnit.HOURS.toMinutes(hours);
                    long seconds = dur - ((hours * 60 * 60) + (minutes * 60));
                    if(hours > 0){
                        duration = hours + ":" + minutes + ":" + seconds;
                    }else if(minutes > 0){
                        duration = minutes + ":" + seconds;
                    }else if(seconds > 0){
                        duration = seconds +"";
                    }
                }catch(Exception e){
                    duration="";
                }
            }catch(MalformedURLException e1){
                e1.printStackTrace();
                found = false;
                return null;
            }catch (IOException e) {
                e.printStackTrace();
                found = false;
                return null;
            }catch (JSONException e){
                e.printStackTrace();
                found = false;
                return null;
            }catch (Exception e){
                return null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the view changes in loadimg and notfound are allowed here.
            if(found){
                loadimg();
            }else{
                notfound();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new interstitial is built and loaded on every resume, including the return from a
        // shown ad, so a fresh ad is usually ready for the next click.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Queues the file into the public Downloads directory under the shared filename, over Wi-Fi or
     * mobile data but not while roaming. The id returned by enqueue is stored as text with the
     * name, duration and thumbnail, so the download can be linked to its queued job.
     */
    public void startDownload(String uri) throws UnsupportedEncodingException {
        Uri download = Uri.parse(uri);
        mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes sure the Downloads directory exists before the destination is set to a file inside
        // it.
        file.mkdirs();
        long enqueue = mgr.enqueue(new DownloadManager.Request(download)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(filename)
                .setDescription("ALL VIDEO FORMATE DOWNLOADER")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename));
        dataBaseAdapter.insertDownloading(filename,duration,thumbnail,enqueue+"");
    }

    /**
     * Runs startDownload off the UI thread; any failure, including an unparsable or null URL, is
     * only printed and not reported to the user.
     */
    private class downloading extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                startDownload(downloadURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
