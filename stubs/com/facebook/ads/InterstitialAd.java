// Stand-in for the Audience Network SDK (com.facebook.ads): an interstitial that never loads, so
// isAdLoaded() stays false and show() does nothing. It reaches no network.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    /**
     * Ignores context and placement ID; the SDK loads by placement ID.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
