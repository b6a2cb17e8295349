// Stand-in for the Audience Network SDK (com.facebook.ads): a banner that holds nothing to free.
package com.facebook.ads;

public class AdView implements Ad {
    /**
     * Frees nothing, unlike the SDK's destroy.
     */
    public void destroy() {
    }
}
