// Stand-in for the AdMob SDK (com.google.android.gms.ads): a banner view that layouts can hold and
// that stays empty. It reaches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /**
     * Ignores the ad size and unit ID the SDK reads from attrs.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
