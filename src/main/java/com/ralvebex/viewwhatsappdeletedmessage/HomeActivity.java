/*
 * Runs the main screen, which lists saved deleted messages. The list is read from the
 * "Notification_DATA" preferences as Gson JSON under "Notifications" and shown in a RecyclerView
 * through MessageAdapter. onCreate sets AppState.adsDisabled from a stored premium day, loads the
 * ads, loads the list and starts NotificationService. It also wires the service switch,
 * swipe-to-refresh, the navigation drawer and the toolbar menu. The switch stores
 * "service_status", and before turning on it checks notification-listener access in secure
 * settings, offering a dialog that opens the access settings. onResume reloads the list and
 * reapplies any sender filter. Most user actions show the Google interstitial whenever one is
 * loaded.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG ="HomeActivity";
    /**
     * Holds the application context rather than the activity, and is used for toasts and for the
     * adapter.
     */
    private Context context;
    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private MessageAdapter adapter;
    private Switch serviceSwitch;

    /**
     * Holds the "Notification_DATA" store, which keeps both the JSON message list and the
     * "service_status" flag.
     */
    private SharedPreferences prefs;
    private TextView statusText;
    private TextView infoText;
    private SwipeRefreshLayout swipeRefresh;
    private Gson gson;
    /**
     * Starts as an empty list. readNotifications replaces it only when JSON is stored and
     * otherwise returns it unchanged, so with no stored key the last list read is returned again.
     */
    private ArrayList<DeletedMessage> notifications;
    /**
     * Set when the screen was opened filtered to one sender from the launching intent; onResume
     * then filters the reloaded list again.
     */
    private boolean filtered=false;
    /**
     * Cleared once the ad for a return from settings has been scheduled in onResume, and never set
     * back. After that, turning the switch on no longer schedules its ad in this activity
     * instance.
     */
    private boolean shouldShowAd=true;
    /**
     * Set when the notification access settings are opened, and read and cleared in onResume.
     */
    private boolean awaitingPermission =false;

    private AdView bannerAdView;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private InterstitialAd facebookInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);
        context = getApplicationContext();

        // This must run before onResume or the switch handler read AppState.adsDisabled.
        checkPremium();
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation);
        Toolbar toolbar = findViewById(R.id.toolbarnew);
        serviceSwitch = findViewById(R.id.service_switch);

        statusText = findViewById(R.id.statustxt);
        TextView navFooterText = findViewById(R.id.nav_footer);
        recyclerView = findViewById(R.id.recyclerview);
        infoText = findViewById(R.id.info);
        swipeRefresh = findViewById(R.id.swiperefresh);
        gson = new Gson();
        notifications = new ArrayList<>();
        prefs = getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE);

        setSupportActionBar(toolbar);
        loadGoogleAd();
        loadBanner();
        loadFacebookAd();
        // This must come before the intent-extras block below, because it creates the adapter
        // whose filter is used there.
        loadNotifications();
        Intent intent = new Intent(this, NotificationService.class);
        startService(intent);
        swipeRefresh.setOnRefreshListener(new RefreshListener());
        serviceSwitch.setOnClickListener(new ServiceSwitchClickListener());
        // Runs after the switch listener is set. It checks the switch only when the stored flag is
        // true and otherwise leaves the layout's default state.
        updateServiceStatus();
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_nav_txt, R.string.close_nav_txt);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // When extras exist but have no "Sender" key, getString returns null and equals throws.
        // The catch swallows that, so the list is shown unfiltered and filtered stays false.
        try{
            Bundle extras = getIntent().getExtras();

            if (extras != null){
                String sender = extras.getString("Sender");
                // An empty sender string means no filter is applied.
                if(!sender.equals("")){
                    adapter.getFilter().filter(sender);
                    filtered = true;
                    Toast.makeText(context,"Showing messages from "+sender,Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e){

        }

    }

    /**
     * Writes the "not running" text first and overwrites it only when the flag is true. When the
     * flag is false, neither the switch nor infoText is changed.
     */
    private void updateServiceStatus() {
        statusText.setText("Service not running.");
        // The flag defaults to false when it has never been stored.
        if (prefs.getBoolean("service_status", false)){
            statusText.setText("Service running.");
            serviceSwitch.setChecked(true);
            infoText.setText("Great! Now you will get Notification if someone deletes any message.");
        }
    }

    private void loadFacebookAd(){
        //Facebook
        facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        facebookInterstitial.setAdListener(new HomeAdListener());
        facebookInterstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    private void showFacebookAd(){
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }

    /**
     * Builds a new interstitial and attaches its close listener even when ads are disabled. With
     * no load started, isLoaded stays false, so the gated show() calls do nothing.
     */
    private void loadGoogleAd(){
        // Add Interstitial Ad
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId(getResources().getString(R.string.Fullscreen));
        AdRequest adRequest = new AdRequest.Builder().build();
        // With ads disabled nothing is loaded, so every show() below has nothing to show.
        if (!AppState.adsDisabled)
            googleInterstitial.loadAd(adRequest);
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                        .build();
                googleInterstitial.loadAd(adRequest);
            }
        });
    }

    private void loadBanner(){
        //Add Banner Ad
        MobileAds.initialize(this, getResources().getString(R.string.Banner));
        bannerAdView = findViewById(R.id.mainAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                .build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Only the visibility line is under the if. The adapter is rebuilt on every call, an empty
     * list included, and infoText is never made visible again here.
     */
    private void loadNotifications() {
        ArrayList<DeletedMessage> savedMessages = readNotifications();
        if(savedMessages.size()>0)
            infoText.setVisibility(View.INVISIBLE);

            adapter = new MessageAdapter(savedMessages, context);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the notifications field itself, replaced from JSON only when the key exists.
     * Example: after three messages have been read, removing the key makes this return those same
     * three messages.
     */
    private ArrayList<DeletedMessage> readNotifications() {
        String json = prefs.getString("Notifications", null);

        if (json != null) {
            // Gson needs the TypeToken subclass to keep the element type. A raw ArrayList would
            // hold maps instead of DeletedMessage objects.
            notifications = gson.fromJson(json, new NotificationListTypeToken().getType());
        }
        return notifications;

    }

    class NotificationListTypeToken extends TypeToken<ArrayList<DeletedMessage>> {}

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Needed");
        builder.setMessage("This app uses notification service to access messages before being deleted. Tap on Allow to open setting and turn on notification access for Antidelete");
        builder.setPositiveButton("Allow", new NotificationSettingsClickListener());
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so messages saved while the screen was in the background appear
        // without a manual refresh.
        notifications = readNotifications();
        if(notifications.size()>0)
            infoText.setVisibility(View.INVISIBLE);
        adapter.setMessages(notifications);
        // The filter text is taken again from the launching intent, because setMessages has just
        // replaced the filtered list.
        if(filtered)
            adapter.getFilter().filter(getIntent().getStringExtra("Sender"));

        if(!AppState.adsDisabled) {
            // Runs only with ads enabled, so when ads are disabled awaitingPermission stays set.
            // The catch also covers a googleInterstitial that was never created.
            try{
                if (googleInterstitial.isLoaded() && awaitingPermission) {
                    // The ad is shown one second after the screen returns from the notification
                    // access settings.
                    new Handler().postDelayed(new PermissionAdRunnable(), 1000);
                    shouldShowAd = false;
                }
                awaitingPermission = false;
            } catch (Exception e1){

            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem menuItem) {
        // Each ad-gated item starts its target first and then shows the interstitial if it is
        // loaded. Otherwise it only starts the target.
        if (menuItem.getItemId() == R.id.helpmenu) {
            if(googleInterstitial.isLoaded()){
                startActivity(new Intent(this,HelpActivity.class));
                googleInterstitial.show();
            }else{
                startActivity(new Intent(this,HelpActivity.class));
            }
        } else if (menuItem.getItemId() == R.id.sharemenu){
            shareApp();
        } else if (menuItem.getItemId() == R.id.aboutmenu){
            if(googleInterstitial.isLoaded()){
                startActivity(new Intent(this,AboutActivity.class));
                googleInterstitial.show();
            }else{
                startActivity(new Intent(this,AboutActivity.class));
            }
        } else if(menuItem.getItemId() == R.id.notiToggle){
            toggleNotifications();
        } else if(menuItem.getItemId() == R.id.directmessage){
            // Opens the developer's store listing with ACTION_VIEW, showing the interstitial
            // afterwards when it is loaded.
            if(googleInterstitial.isLoaded()){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio")));
                googleInterstitial.show();
            }else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio")));
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped drawer item unselected, and the drawer is closed for
        // every item.
        return  false;
    }

    /**
     * Both branches send the same plain-text share intent. They differ only in whether the loaded
     * interstitial is shown afterwards.
     */
    private void shareApp() {
        if(googleInterstitial.isLoaded()){
            Intent msg = new Intent();
            msg.setAction(Intent.ACTION_SEND);
            msg.putExtra(Intent.EXTRA_TEXT, "Hey, Check out Antidelete App .By this app you can read WhatsApp messages even after they are deleted \u00f0\u0178\u02dc\u00b3\u00f0\u0178\u02dc\u00b3 \n\nDownload Now \u00f0\u0178\u02dc\u0192\n\nhttp://play.google.com/store/apps/details?id=com.example.antidelete");
            msg.setType("text/plain");
            startActivity(msg);
            googleInterstitial.show();
        } else {
            Intent msg = new Intent();
            msg.setAction(Intent.ACTION_SEND);
            msg.putExtra(Intent.EXTRA_TEXT, "Hey, Check out Antidelete App .By this app you can read WhatsApp messages even after they are deleted \u00f0\u0178\u02dc\u00b3\u00f0\u0178\u02dc\u00b3 \n\nDownload Now \u00f0\u0178\u02dc\u0192\n\nhttp://play.google.com/store/apps/details?id=com.example.antidelete");
            msg.setType("text/plain");
            startActivity(msg);
        }
    }

    /**
     * Flips "NotificationStatus" in "Setting_config". The key defaults to true, so the first
     * toggle on a fresh install turns notifications OFF, and the next one turns them ON. The
     * branches differ only in the trailing ad.
     */
    private void toggleNotifications() {
        if(googleInterstitial.isLoaded()){
            SharedPreferences config = getSharedPreferences("Setting_config",Context.MODE_PRIVATE);
            boolean notiStatus = config.getBoolean("NotificationStatus",true);
            SharedPreferences.Editor editor = config.edit();
            if(notiStatus){
                editor.putBoolean("NotificationStatus",false);
                Toast.makeText(context,"Notifications turned OFF",Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("NotificationStatus",true);
                Toast.makeText(context,"Notifications turned ON",Toast.LENGTH_SHORT).show();
            }
            editor.apply();
            editor.commit();
            googleInterstitial.show();
        } else {
            SharedPreferences config = getSharedPreferences("Setting_config",Context.MODE_PRIVATE);
            boolean notiStatus = config.getBoolean("NotificationStatus",true);
            SharedPreferences.Editor editor = config.edit();
            if(notiStatus){
                editor.putBoolean("NotificationStatus",false);
                Toast.makeText(context,"Notifications turned OFF",Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("NotificationStatus",true);
                Toast.makeText(context,"Notifications turned ON",Toast.LENGTH_SHORT).show();
            }
            editor.apply();
            editor.commit();
        }
    }

    // Ads are disabled when the stored premium day equals today's day of month
    private void checkPremium() {
        SharedPreferences config = getSharedPreferences("Setting_config",Context.MODE_PRIVATE);
        // The default of -1 never matches a day from 1 to 31, so ads stay enabled when no premium
        // day is stored.
        int premiumday = config.getInt("premium_status",-1);
        // Uses the default locale and time zone. On the 7th "dd" gives "07", which parses to 7, so
        // a stored 7 disables ads on the 7th of any month and enables them on the 8th.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        if(premiumday==Integer.parseInt(sdf.format(new Date())))
            AppState.adsDisabled=true;
        else
            AppState.adsDisabled=false;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.clearall){
            // One listener serves both buttons and tells them apart by the which argument.
            ClearAllClickListener action = new ClearAllClickListener();
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure?")
                    .setPositiveButton("Yes", action)
                    .setNegativeButton("No", action)
                    .show();

        }
        // Returns false for every item, clearall included, after showing its dialog.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        showFacebookAd();
        super.onBackPressed();
        finish();
    }

    /**
     * Rebuilds the adapter from stored data, calls show() at once and again after 200 ms, and
     * stops the spinner at that later point.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadNotifications();
            googleInterstitial.show();
            new Handler().postDelayed(new RefreshRunnable(), 200);
        }
        class RefreshRunnable implements Runnable{
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                googleInterstitial.show();
            }
        }
    }
    class PermissionAdRunnable implements Runnable{
        @Override
        public void run() {
            googleInterstitial.show();
        }
    }

    /**
     * Yes removes the stored list and then recreates the activity. In this instance
     * readNotifications would still return the old list field once the key is gone, while the new
     * instance starts with an empty list. Both Yes and No show the interstitial.
     */
    class ClearAllClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            switch (which) {
                case android.content.DialogInterface.BUTTON_POSITIVE:
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("Notifications");
                    editor.apply();
                    editor.commit();
                    Toast.makeText(context,"All Messages Cleared",Toast.LENGTH_SHORT).show();
                    googleInterstitial.show();
                    recreate();
                    break;

                case android.content.DialogInterface.BUTTON_NEGATIVE:
                    googleInterstitial.show();
            }
        }
    }

    class NotificationSettingsClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, since that
            // context is not an activity.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The flag is set before leaving, so onResume sees it when the user comes back from
            // settings.
            awaitingPermission = true;
            getApplicationContext().startActivity(intent);
        }
    }

    class ServiceSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String pkgName = getApplicationContext().getPackageName();
            // The secure setting lists the enabled listener components. A null value or one
            // without this package's name counts as no access.
            String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // Access is checked only while turning the service on. The text comparison depends on
            // this exact literal, which updateServiceStatus and this handler also write.
            if (statusText.getText().equals("Service not running.")){
                if (enabledListeners == null) {
                    showPermissionDialog();
                    // The click has already flipped the switch, so it is reset to off while the
                    // permission dialog is shown.
                    serviceSwitch.setChecked(false);
                    return;
                } if (!enabledListeners.contains(pkgName)){
                    showPermissionDialog();
                    serviceSwitch.setChecked(false);
                    return;
                }
            }
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            SharedPreferences.Editor editor = prefs.edit();
            // isChecked here is the new state after the click has toggled it.
            if (serviceSwitch.isChecked()) {
                // The dialog builds every time but appears only on one manufacturer.
                showAutostartDialog();
                statusText.setText("Service running.");
                editor.putBoolean("service_status", true);
                infoText.setText("Great! Now you will get Notification if someone deletes any message.");
                if(!AppState.adsDisabled) {
                    if (googleInterstitial.isLoaded()) {
                        // The ad is scheduled here only before the return-from-settings ad has set
                        // shouldShowAd to false in onResume.
                        if(shouldShowAd){
                            new Handler().postDelayed(new ServiceAdRunnable(), 1000);
                        }
                    }
                }
            } else {
                statusText.setText("Service not running.");
                editor.putBoolean("service_status", false);
                infoText.setText("turn on the service to see messages here after being deleted");
            }
            editor.apply();
            editor.commit();
        }

        class ServiceAdRunnable implements Runnable{
            @Override
            public void run() {
                googleInterstitial.show();
            }
        }
    }

    /**
     * Builds the dialog every time but shows it only when Build.MANUFACTURER matches one name,
     * ignoring case. If the other app's settings activity cannot be started, the exception is
     * swallowed and the toast is skipped.
     */
    public void showAutostartDialog()
    {
        String manufacturer = Build.MANUFACTURER;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Xiaomi device detected");
        builder.setMessage("Xiaomi devices require additional auto start permission to work properly.");
        builder.setPositiveButton("Allow", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which)
            {
                try
                {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
					startActivity(intent);
					Toast.makeText(context,  "Turn on autostart for Antidelete from the list", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                }
            }
        });
        if (manufacturer.equalsIgnoreCase("Xiaomi"))
            builder.show();
    }
    /**
     * Every callback is empty, so Facebook load failures are ignored and showFacebookAd simply
     * finds no loaded ad.
     */
    class HomeAdListener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
