/*
 * Detail screen for one captured message. It is filled from the intent extras title, time,
 * recieved and text, and shows a sender avatar plus a label when the source package is
 * com.whatsapp.w4b. The toolbar delete item removes every stored entry whose text equals this
 * message's text from the Notification_DATA preferences, then finishes. Back and up navigation
 * leave the screen and use a gms interstitial created in onCreate. The banner is set up only when
 * AppState.adsDisabled is false, while the interstitial loads regardless.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.a;
import com.a.a.a_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageActivity extends AppCompatActivity {

    /**
     * Holds the message text. deleteMessage matches stored entries against it, so the text also
     * serves as the key that identifies what to delete, and entries with identical text are
     * removed together.
     */
    private String text_key;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    /**
     * This TypeToken subclass captures ArrayList<DeletedMessage> so that Gson can rebuild the
     * generic list from JSON.
     */
    class MessageListType extends com.google.gson.reflect.TypeToken<ArrayList<DeletedMessage>> {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Applies the slide animations as this screen opens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        ImageView imageView = findViewById(R.id.imageView);
        TextView senderView = findViewById(R.id.mSender);
        TextView timeView = findViewById(R.id.mTime);
        TextView messageView = findViewById(R.id.mMessage);
        TextView receivedAppText = findViewById(R.id.recievedapp);
        setSupportActionBar(findViewById(R.id.mtoolbar));
        // getSupportActionBar can return null; any exception is swallowed, so a missing bar only
        // loses the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        String senderName = getIntent().getStringExtra("title");
        String messageTime = getIntent().getStringExtra("time");
        String receivedPackage = getIntent().getStringExtra("recieved");
        // MessageAdapter's click listener sets these extras under the same keys, including the
        // spelling recieved.
        text_key = getIntent().getStringExtra("text");

        senderView.setText(senderName);
        timeView.setText(messageTime);
        messageView.setText(text_key);

        // "recieved" carries the source package name, and only WhatsApp Business gets a label. The
        // hidden label is INVISIBLE, so it still takes up space.
        if (receivedPackage.equals("com.whatsapp.w4b")) {
            receivedAppText.setText("This message was recieved in WhatsApp Business");
        } else {
            receivedAppText.setVisibility(View.INVISIBLE);
        }

        if (!AppState.adsDisabled) {
            setupBannerAd();
        }

        a colorGenerator = a.b;
        try {
            // If the avatar chain throws, for example when senderName is empty or null and
            // substring(0, 1) fails, the catch uses '#' instead.
            imageView.setImageDrawable(a_2.a().a().b(500).a(1000).b().a(senderName.substring(0, 1), colorGenerator.a()));
        } catch (Exception e2) {
            imageView.setImageDrawable(a_2.a().b("#", colorGenerator.a()));
        }

        // This is created last. deleteMessage, onBackPressed and the up handler all call isLoaded
        // on it, so it must exist before any menu action.
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_toolbar_menu, menu);
        return true;
    }

    private void deleteMessage() {
        // Both branches do the same read, filter and write. The loaded branch also shows the
        // interstitial after saving.
        if (interstitialAd.isLoaded()) {

            com.google.gson.Gson gson = new com.google.gson.Gson();
            SharedPreferences sharedPref = getSharedPreferences("Notification_DATA", MODE_PRIVATE);
            ArrayList<DeletedMessage> previousDeletedMessages = new ArrayList<>();

            Type type = new MessageListType().getType();
            // With no saved key the list stays empty, so nothing matches and nothing is written.
            String json = sharedPref.getString("Notifications", null);
            if (json != null) {
                previousDeletedMessages = gson.fromJson(json, type);
            }

            boolean isDeletedEntryFound = false;
            // Removing at i and then decrementing i re-checks the element that slid into slot i.
            // For example, with texts [x, x, y] and key x, index 0 is removed twice and y is kept.
            for (int i = 0; i < previousDeletedMessages.size(); i++) {
                if (previousDeletedMessages.get(i).text.equals(text_key)) {
                    previousDeletedMessages.remove(i--);
                    isDeletedEntryFound = true;
                }
            }

            // The list is written back only when something was removed, so an unmatched key leaves
            // the stored JSON untouched.
            if (isDeletedEntryFound) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Notifications", gson.toJson(previousDeletedMessages));
                editor.apply(); // Commit asynchronously
                editor.commit(); // Commit synchronously
            }
            // The ad is shown after the list is saved, and the caller finishes the activity right
            // after.
            interstitialAd.show();
        } else {

            com.google.gson.Gson gson = new com.google.gson.Gson();
            SharedPreferences sharedPref = getSharedPreferences("Notification_DATA", MODE_PRIVATE);
            ArrayList<DeletedMessage> previousDeletedMessages = new ArrayList<>();

            Type type = new MessageListType().getType();
            String json = sharedPref.getString("Notifications", null);
            if (json != null) {
                previousDeletedMessages = gson.fromJson(json, type);
            }

            boolean isDeletedEntryFound = false;
            for (int i = 0; i < previousDeletedMessages.size(); i++) {
                if (previousDeletedMessages.get(i).text.equals(text_key)) {
                    previousDeletedMessages.remove(i--);
                    isDeletedEntryFound = true;
                }
            }

            if (isDeletedEntryFound) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Notifications", gson.toJson(previousDeletedMessages));
                editor.apply(); // Commit asynchronously
                editor.commit(); // Commit synchronously
            }
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the Fullscreen string resource, the same one MainActivity and
        // MessageAdapter use.
        interstitialAd.setAdUnitId(getResources().getString(R.string.Fullscreen));

        interstitialAd.loadAd(new AdRequest.Builder()
                .build());

        // After a close, the reload request adds the test device id, unlike the first load above.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder()
                        .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                        .build());
            }
        });
    }

    private void setupBannerAd() {
        // Mirrors MainActivity's banner setup: initialize with the Banner resource, then load a
        // request that carries the test device id.
        MobileAds.initialize(this, getResources().getString(R.string.Banner));
        bannerAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("3C8919118FF942C84FB54EE3C8104224")
                .build();
        bannerAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // With an ad loaded, normal back handling runs first, then the ad is shown and a
        // reload-on-close listener replaces the earlier one. With no ad loaded, the activity
        // simply finishes.
        if (interstitialAd.isLoaded()) {
            super.onBackPressed();
            interstitialAd.show();
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder()
                            .build());
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes through onBackPressed first, then checks isLoaded again before making its own
        // show call.
        if (id == android.R.id.home) {
            onBackPressed();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder()
                                .build());
                    }
                });
            }
        } else if (id == R.id.delete) {
            // deleteMessage saves the edited list before finish is called.
            deleteMessage();
            finish();
        }
        // Returns the superclass result for every item, whether handled here or not.
        return super.onOptionsItemSelected(item);
    }
}
