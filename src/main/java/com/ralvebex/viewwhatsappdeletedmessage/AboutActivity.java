/*
 * Shows an about screen with a fixed version label and preloads two interstitial ads, one from the
 * Google Mobile Ads SDK and one from the Facebook Audience Network SDK. Pressing back shows the
 * Facebook interstitial if it has finished loading, then finishes the activity. The Google
 * interstitial is loaded on creation and loaded again each time one is closed.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AboutActivity extends AppCompatActivity{


    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private InterstitialAd facebookInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionText = findViewById(R.id.aboutversion);
        // The label is a literal, so it does not follow the build's version name.
        versionText.setText("Version " + "1.0");
        loadGoogleAd();
        loadFacebookAd();
    }
    private void loadGoogleAd(){
        // Add Interstitial Ad
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId(getResources().getString(R.string.Fullscreen));
        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitial.loadAd(adRequest);
        // The listener is attached after loadAd has started. Each close starts another load, and
        // that request carries a test-device entry that the first request lacks.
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

    private void loadFacebookAd(){
        facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        facebookInterstitial.setAdListener(new AboutAdListener());
        facebookInterstitial.loadAd();
    }

    private void showFacebookAd(){
        // isAdLoaded stays false while the load is still running or after it has failed, and back
        // then closes the screen with no ad.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }

    @Override
    public void onBackPressed(){
        showFacebookAd();
        super.onBackPressed();
        finish();
    }
    /**
     * Every callback is empty, so load errors are dropped and only isAdLoaded shows whether the ad
     * can be displayed.
     */
    class AboutAdListener implements InterstitialAdListener{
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
