/*
 * Robolectric tests of the home screen's list, filters, service switch, pull-to-refresh, clear-all
 * and drawer, using messages fed through NotificationService by Posts rather than written
 * directly. Before each test two messages are posted with the service on, Alice and then Bob, so
 * Bob is in row 0. The static helpers open, list and sender are also used by MessageActivityTest:
 * open runs an activity through setup with an optional intent, list forces a layout pass so rows
 * exist, and sender reads a row's name. config reads Setting_config, which holds the notification
 * toggle and the premium day.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storeTwo() {
        // The service stores nothing while service_status is false, so it is set before posting;
        // Robolectric gives each test fresh preferences, so this runs every time.
        Posts.data().edit().putBoolean("service_status", true).commit();
        Posts.post("com.whatsapp", "Alice", "first");
        Posts.post("com.whatsapp", "Bob", "second");
    }

    static HomeActivity open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static RecyclerView list(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows, so
        // getChildAt finds them; callers run this again after the data changes.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String sender(RecyclerView list, int row) {
        // row is a child index on screen, which matches the adapter position only while the list
        // is unscrolled and every row fits.
        return ((TextView) list.getChildAt(row).findViewById(R.id.sender)).getText().toString();
    }

    private SharedPreferences config() {
        return app.getSharedPreferences("Setting_config", Context.MODE_PRIVATE);
    }

    @Test
    public void listsStoredMessagesNewestFirstAndReloadsOnResume() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView list = list(controller.get());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob", sender(list, 0));
        assertEquals("first", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.info).getVisibility());

        // Posting between pause and resume means only the resume can bring Carol into the list;
        // list() is called again so the new rows are laid out.
        controller.pause();
        Posts.post("com.whatsapp", "Carol", "third");
        controller.resume();
        list = list(controller.get());
        assertEquals("Carol", sender(list, 0));
    }

    @Test
    public void emptyListKeepsTheInfoText() {
        // Removing the Notifications key, where the stored JSON is kept, leaves HomeActivity
        // nothing to read.
        Posts.data().edit().remove("Notifications").commit();
        HomeActivity home = open(null);
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.info).getVisibility());
    }

    @Test
    public void senderExtraFiltersTheList() {
        // The extra is lowercase while the stored sender is Alice, so the sender filter ignores
        // case; the toast repeats the extra as given.
        HomeActivity home = open(new Intent().putExtra("Sender", "alice"));
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("Alice", sender(list(home), 0));
        assertEquals("Showing messages from alice", ShadowToast.getTextOfLatestToast());
        // An empty Sender extra filters nothing and both messages show.
        assertEquals(2, list(open(new Intent().putExtra("Sender", ""))).getAdapter().getItemCount());
    }

    @Test
    public void filterMatchesTextInAnyCaseAndEmptyRestores() {
        HomeActivity home = open(null);
        MessageAdapter adapter = (MessageAdapter) list(home).getAdapter();
        // SECOND matches Bob's text second, so this filter looks at message text in any case, not
        // just at senders; filtering with an empty string then brings both rows back.
        adapter.getFilter().filter("SECOND");
        assertEquals("Bob", sender(list(home), 0));
        assertEquals(1, adapter.getItemCount());
        adapter.getFilter().filter("");
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void switchWithoutAccessAsksForIt() {
        Posts.data().edit().putBoolean("service_status", false).commit();
        HomeActivity home = open(null);
        Switch serviceSwitch = home.findViewById(R.id.service_switch);
        // With service_status false and no listener access granted, the click must show the dialog
        // and leave the switch off.
        serviceSwitch.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Needed", shadowOf(dialog).getTitle().toString());
        assertFalse(serviceSwitch.isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's click handling finish before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void switchWithAccessRunsAndStopsTheService() {
        Posts.data().edit().putBoolean("service_status", false).commit();
        // Writes this app's listener, in package/class form, into the setting where the system
        // lists granted notification listeners, so the access check passes without a dialog.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
        HomeActivity home = open(null);
        Switch serviceSwitch = home.findViewById(R.id.service_switch);
        TextView status = home.findViewById(R.id.statustxt);
        serviceSwitch.performClick();
        assertEquals("Service running.", status.getText().toString());
        assertTrue(Posts.data().getBoolean("service_status", false));
        // Robolectric forgets dialogs between tests, so null here means the switch showed none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        serviceSwitch.performClick();
        assertEquals("Service not running.", status.getText().toString());
        assertFalse(Posts.data().getBoolean("service_status", true));
    }

    @Test
    public void swipeRefreshRereadsTheListAndStopsTheSpinner() throws Exception {
        HomeActivity home = open(null);
        Posts.post("com.whatsapp", "Carol", "third");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the refresh listener and SwipeRefreshLayout has no
        // getter for it, so the private mListener field is read by reflection and called as a user
        // swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("Carol", sender(list(home), 0));
        // The spinner must stop within 200 ms of main-looper time, which allows the activity to
        // stop it from a delayed post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void clearAllAsksFirstAndClearsOnYesOnly() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.clearall);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        // Pressing the negative button must leave the stored JSON untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Posts.stored().contains("second"));

        shadowOf(controller.get()).clickMenuItem(R.id.clearall);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button removes the Notifications key, so stored() gives null rather than an
        // empty array.
        assertNull(Posts.stored());
        assertEquals("All Messages Cleared", ShadowToast.getTextOfLatestToast());
        // The controller is read again so the checks apply to whatever activity it holds after the
        // clear.
        HomeActivity rebuilt = controller.get();
        assertEquals(0, list(rebuilt).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.info).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirTargetsAndCloseTheDrawer() {
        HomeActivity home = open(null);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        menu.performIdentifierAction(R.id.helpmenu, 0);
        // Closing is animated, so 60 frames of 16 ms, about 960 ms, are run, each followed by
        // computeScroll to step the drawer's settling until it is shut.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Each item starts one activity and getNextStartedActivity hands them out in order, so
        // each check reads its own item's intent.
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.aboutmenu, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.sharemenu, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Download Now"));
        menu.performIdentifierAction(R.id.directmessage, 0);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));

        // No NotificationStatus is stored yet and the first toggle turns alerts off, so an unset
        // value counts as on; the second toggle turns them back on.
        menu.performIdentifierAction(R.id.notiToggle, 0);
        assertEquals("Notifications turned OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(config().getBoolean("NotificationStatus", true));
        menu.performIdentifierAction(R.id.notiToggle, 0);
        assertEquals("Notifications turned ON", ShadowToast.getTextOfLatestToast());
        assertTrue(config().getBoolean("NotificationStatus", false));
    }

    @Test
    public void premiumDayTurnsAdsOffForTheList() {
        // today is the day of the month, 1 to 31, and today % 28 + 1 never equals it: day 5 gives
        // 6, day 28 gives 1, day 31 gives 4, so the first open sees a stored day that is not today
        // and keeps ads on.
        int today = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        config().edit().putInt("premium_status", today % 28 + 1).commit();
        open(null);
        assertFalse(AppState.adsDisabled);

        // Storing today's day turns ads off for the next open.
        config().edit().putInt("premium_status", today).commit();
        RecyclerView list = list(open(null));
        assertTrue(AppState.adsDisabled);
        // AppState fields are static and outlive each activity, so the count is zeroed first; with
        // ads off all three clicks are counted.
        AppState.clickCount = 0;
        for (int i = 0; i < 3; i++) {
            list.getChildAt(0).performClick();
        }
        assertEquals(3, AppState.clickCount);
    }
}
