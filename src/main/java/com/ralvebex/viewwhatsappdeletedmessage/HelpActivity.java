/*
 * Shows a help screen with a toolbar up button, a banner ad and two interstitials, and opens an
 * info dialog on every creation, including after rotation. Pressing back shows the Facebook
 * interstitial if it is loaded, then finishes the activity. The up button runs that same back
 * handling and then shows the Google interstitial if that one is loaded. The Google interstitial
 * is rebuilt on every onResume. The dialog is kept in a field so onDestroy can dismiss it.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class HelpActivity extends AppCompatActivity{
    com.google.android.gms.ads.AdView bannerAdView;
    private Toolbar toolbar;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private InterstitialAd facebookInterstitial;
    private com.facebook.ads.AdView facebookBanner;
    private android.app.AlertDialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was set as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        android.app.AlertDialog.Builder popup = new android.app.AlertDialog.Builder(this);
        popup.setTitle("Info");
        popup.setMessage("Xiaomi/Oppo/Vivo/Huawei or devices with Autostart manager users need to give Autostart permission. Without that service will not be able to work or save messages properly.");
        popup.setPositiveButton("OK", new OkClickListener());
        // show() returns the created dialog, which is kept so onDestroy can dismiss it.
        infoDialog = popup.show();
        loadBanner();
        loadFacebookAd();
        // onResume runs right after onCreate and calls loadGoogleAd again, so the instance built
        // here is replaced at once and a second load is started.
        loadGoogleAd();
    }
    /**
     * Creates a new interstitial each time it is called and overwrites the field, so an ad loaded
     * earlier is dropped along with the old object.
     */
    private void loadGoogleAd(){
        // Add Interstitial Ad
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId(getResources().getString(R.string.Fullscreen));
        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitial.loadAd(adRequest);
        // After each close another ad is requested, this time with a test-device entry in the
        // request.
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                        .build();
                googleInterstitial.loadAd(adRequest);
            }
        });
    }
    private void loadBanner(){
        //Add Banner Ad
        MobileAds.initialize(this, getResources().getString(R.string.Banner));
        // The layout must contain this id, or the loadAd call below throws a NullPointerException.
        bannerAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                .build();
        bannerAdView.loadAd(adRequest);
    }
    private void loadFacebookAd(){
        facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        facebookInterstitial.setAdListener(new HelpAdListener());
        facebookInterstitial.loadAd();
    }

    private void showFacebookAd(){
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }
    /**
     * The button listener does nothing, because the dialog closes itself when a button is clicked.
     */
    class OkClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
        }
    }
    @Override
    protected void onDestroy() {
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        // Dismissed here so the dialog's window does not outlive the activity on rotation.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, builds a new Google interstitial
        // and starts a new load.
        loadGoogleAd();
    }

    @Override
    public void onBackPressed(){
        showFacebookAd();
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // Back handling runs first, so the Facebook ad, if loaded, is shown and the
                // activity is finishing before the Google ad is checked and shown.
                onBackPressed();
                if(googleInterstitial.isLoaded()){
                    googleInterstitial.show();
                    // This replaces the listener set in loadGoogleAd. After a close, the
                    // replacement reloads without the test-device entry.
                    googleInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            googleInterstitial.loadAd(adRequest);
                        }
                    });
                }
                // Returning true marks the up press as handled, so the superclass never sees it.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Every callback is empty, so Facebook load errors are ignored and only isAdLoaded shows
     * whether an ad can be shown.
     */
    class HelpAdListener implements InterstitialAdListener{
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
