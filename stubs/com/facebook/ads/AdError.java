// Stand-in for the Audience Network SDK (com.facebook.ads): the error handed to onError.
package com.facebook.ads;

/**
 * Holds no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
