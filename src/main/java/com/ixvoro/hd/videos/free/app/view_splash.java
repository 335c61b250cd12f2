/*
 * Shows the splash layout while an interstitial ad loads. After five seconds it shows that ad and
 * opens MainActivity when the ad closes, or, if the ad is not loaded yet, opens MainActivity at
 * once with a StartApp ad and finishes. onDestroy drops the pending task so it cannot run after
 * the screen is gone.
 */
package com.ixvoro.hd.videos.free.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class view_splash extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        mInterstitialAd = new InterstitialAd(this);

// set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();

// Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
// 5 * 1000 = 5000 ms; an ad that loads after this point is never shown.
handler.postDelayed(new Runnable() {
    @Override
    public void run() {
        if(mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        else {
            startActivity(new Intent(view_splash.this, MainActivity.class));

            StartAppAd.showAd(view_splash.this);

            finish();

        }
        // Set after show, it opens MainActivity and finishes once the ad closes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(new Intent(view_splash.this, MainActivity.class));
                finish();
            }

        });
    }
},5*1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
