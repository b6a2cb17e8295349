/*
 * Robolectric tests of the launch screen: the permission request on start, the button into
 * HomeActivity, and the rate and share menu items with and without a store app or storage access.
 * Each test builds a fresh MainActivity through setup and checks what it started, asked for or
 * toasted through Robolectric's records.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchAsksPermissionsAndStartOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launch asks for four permissions in a single request with code 10.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // lllssss is the view whose click opens the home screen.
        activity.findViewById(R.id.lllssss).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStoreAndShareNeedsStorageAccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ralvebex.viewwhatsappdeletedmessage", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.share);
        // Without READ_EXTERNAL_STORAGE, share asks for the permission with code 3 instead of
        // sharing; the platform shows that request as a started activity with the
        // REQUEST_PERMISSIONS action, which is taken off the queue here.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is granted, the same menu item sends the share text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey check out my app at: https://play.google.com/store/apps/details?id=com.ralvebex.viewwhatsappdeletedmessage",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateWithoutAStoreKeepsTheAppRunning() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device with no store app, so this passes only if the rate action catches that and
        // toasts instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }
}
