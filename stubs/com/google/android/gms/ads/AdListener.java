// Stand-in for the AdMob SDK (com.google.android.gms.ads): ad callbacks that do nothing unless
// overridden. The stand-in never calls them, as no ad ever loads.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
