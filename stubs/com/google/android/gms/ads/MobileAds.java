// Stand-in for the AdMob SDK (com.google.android.gms.ads): initialising it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
