/*
 * Start screen that, on API 23 and later, asks for storage, camera and contacts permissions when
 * any of them is missing, then loads two interstitials and a banner. The start button opens
 * HomeActivity and then asks both interstitials to show. The menu offers a store link and a share
 * sheet, and each of these is also followed by a show call on the gms interstitial. The gms
 * interstitial is built again in onCreate and in every onResume, and its close listener requests a
 * fresh ad so one can be ready for the next show.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    /**
     * The com.facebook.ads interstitial is created and loaded in loadFacebookInterstitial, and it
     * is shown only after isAdLoaded reports true.
     */
    private InterstitialAd fbInterstitialAd;
    private Button startButton;
    private AdView bannerAdView;
    /**
     * Each loadInterstitialAd call replaces this with a new instance, so the menu and button
     * handlers always use the latest one.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startButton = findViewById(R.id.lllssss);
        startButton.setOnClickListener(new HomeOpenListener());

        // Request permissions
        if (Build.VERSION.SDK_INT >= 23 &&
                (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {

            // All four permissions are requested together under request code 10, even when only
            // one of them is missing.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS}, 10);
        }

        // The button and menu handlers dereference interstitialAd, so it has to be set here,
        // before any click can arrive.
        loadInterstitialAd();

        // AdMob banner
        setupBannerAd();

        // Facebook interstitial
        loadFacebookInterstitial();
    }

    // Facebook interstitial
    private void loadFacebookInterstitial() {
        // The placement id comes from the fb_interstitial string resource.
        fbInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        fbInterstitialAd.setAdListener(new InterstitialListener());
        fbInterstitialAd.loadAd();
    }

    private void showFacebookInterstitial() {
        // The null check covers a click that arrives before loading began, and isAdLoaded keeps
        // show from being called while the ad is still loading or has failed.
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        }
    }

    // FB Interstitial Listener
    class InterstitialListener implements InterstitialAdListener {
        /**
         * Every callback is empty, so a load error is ignored and a dismissed ad is not reloaded;
         * the one load made in onCreate is the only request.
         */
        @Override public void onInterstitialDismissed(Ad ad) {}
        @Override public void onInterstitialDisplayed(Ad ad) {}
        @Override public void onError(Ad ad, AdError adError) {}
        @Override public void onLoggingImpression(Ad ad) {}
        @Override public void onAdLoaded(Ad ad) {}
        @Override public void onAdClicked(Ad ad) {}
    }

    // AdMob banner setup
    private void setupBannerAd() {
        // Initialize AdMob SDK
        MobileAds.initialize(this, getResources().getString(R.string.Banner));

        // The SDK is first initialized with the Banner string resource, and then this view loads a
        // request.
        bannerAdView = findViewById(R.id.adView);
        // The request registers one test device id.
        AdRequest banner = new AdRequest.Builder()
                .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                .build();
        bannerAdView.loadAd(banner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The rate item opens the store listing and then calls show on the gms interstitial.
        if (id == R.id.rate) {
            openPlayStore();
            interstitialAd.show();
        } else if (id == R.id.share) {
            // On API 23 and later, sharing needs READ_EXTERNAL_STORAGE. Without it, the permission
            // is requested with code 3 and nothing is shared on this tap. Below API 23, the share
            // sheet opens with no ad.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareApp();
                    interstitialAd.show();
                } else {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(permissions, 3);
                }
            } else {
                shareApp();
            }
        }

        // Returns true for every item, including ids it does not handle.
        return true;
    }

    public void openPlayStore() {
        // The market: scheme needs an installed app that handles it; with none, a toast says so.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareApp() {
        // The text embeds a fixed store link for this package id rather than building it from
        // getPackageName.
        String text = "Hey check out my app at: https://play.google.com/store/apps/details?id=com.ralvebex.viewwhatsappdeletedmessage";
        Intent intentShareApp = new Intent();
        intentShareApp.setAction(Intent.ACTION_SEND);
        intentShareApp.putExtra(Intent.EXTRA_TEXT, text);
        intentShareApp.setType("text/plain");
        // ACTION_SEND with type text/plain lets any app that accepts plain text handle the share.
        startActivity(intentShareApp);
    }

    private void loadInterstitialAd() {
        // Each call builds a new InterstitialAd and drops the previous one, so onResume replaces
        // the instance loaded in onCreate.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.Fullscreen));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The listener is attached after loadAd. On close, it reuses this same instance to request
        // another ad so that a later show has one ready.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first start, so the ad is requested twice at
        // launch and once more on every return to this screen.
        loadInterstitialAd();
    }

    // Opens the home screen from the start button
    class HomeOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // HomeActivity is started first, and then both interstitials are asked to show.
            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
            startActivity(intent);
            interstitialAd.show();

            // Show the Facebook interstitial
            showFacebookInterstitial();
        }
    }
}
