// Stand-in for the Audience Network SDK (com.facebook.ads): the ad handed to listener callbacks.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which has destroy.
 */
public interface Ad {
}
