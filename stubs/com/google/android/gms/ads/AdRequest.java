// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here: an ad request
// that nothing ever sends.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Drops the ID, which the SDK keeps for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
