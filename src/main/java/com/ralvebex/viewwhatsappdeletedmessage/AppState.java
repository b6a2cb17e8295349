package com.ralvebex.viewwhatsappdeletedmessage;

/**
 * Shared ad state: whether ads are turned off and how many messages were opened.
 */

class AppState {
    /**
     * Opened-message count shared across adapters; every third open tries an interstitial.
     */
    static int clickCount;
    static boolean adsDisabled;
}
