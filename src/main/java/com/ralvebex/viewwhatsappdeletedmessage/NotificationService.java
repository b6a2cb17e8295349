/*
 * Notification listener that records text notifications from com.whatsapp and com.whatsapp.w4b
 * while the service_status flag in Notification_DATA is true. It stores them as a JSON list under
 * the Notifications key. Summary notifications and titles starting with WhatsApp are skipped, and
 * a text that is already stored is not added again. A deletion notice, while the
 * NotificationStatus setting is true (its default), is not stored; instead the service posts its
 * own alert with id 1, which opens HomeActivity with the cleaned sender name. extractSenderName
 * strips a parenthesised part and a late colon from the title.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    /**
     * This TypeToken subclass captures ArrayList<DeletedMessage> for Gson, the same list shape
     * that MessageActivity reads and rewrites.
     */
    class NotificationListType extends com.google.gson.reflect.TypeToken<ArrayList<DeletedMessage>> {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        SharedPreferences sharedPref = getSharedPreferences("Notification_DATA", MODE_PRIVATE);
        // The flag defaults to false, so nothing is recorded until it has been stored as true.
        if (sharedPref.getBoolean("service_status", false)) {
            String pack = sbn.getPackageName();
            // android.title and android.text are the standard notification extras keys for the
            // title and the body text.
            Bundle extras = NotificationCompat.getExtras(sbn.getNotification());
            String title = extras.getString("android.title");
            String text = extras.getString("android.text");

            // Nulls become empty strings, so the contains, equals and startsWith checks below
            // cannot throw.
            pack = pack == null ? "" : pack;
            title = title == null ? "" : title;
            text = text == null ? "" : text;

            // Text containing 'messages from' or ' new messages', and titles starting with
            // WhatsApp, are dropped. For example, title 'Ann' with text 'hi' from com.whatsapp
            // passes.
            if ((pack.equals("com.whatsapp") || pack.equals("com.whatsapp.w4b")) && !text.contains("messages from") && !text.contains(" new messages")
                    && !title.startsWith("WhatsApp")) {
                // The message is stored when the text is not the deletion notice, or when
                // NotificationStatus is off; in the second case the notice text itself is stored
                // like a message. A deletion notice with the setting on goes to the alert branch
                // instead.
                if (!text.contains("This message was deleted") || !getSharedPreferences("Setting_config", MODE_PRIVATE).getBoolean("NotificationStatus", true)) {
                    // hh gives a 12-hour hour with no AM/PM marker, so a morning time and an
                    // evening time format alike.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss");
                    String dateTime = simpleDateFormat.format(new Date());

                    Gson gson = new Gson();
                    ArrayList<DeletedMessage> previousDeletedMessages = new ArrayList<>();

                    Type type = new NotificationListType().getType();
                    String json = sharedPref.getString("Notifications", null);
                    if (json != null) {
                        previousDeletedMessages = gson.fromJson(json, type);
                    }

                    // Checking for duplicates
                    for (int j = 0; j < previousDeletedMessages.size(); j++) {
                        // Duplicates are judged on text alone, so the same text from another
                        // sender or package is also dropped.
                        if (previousDeletedMessages.get(j).text.equals(text)) {
                            return; // Duplicate message found
                        }
                    }

                    // If it is not a duplicate message
                    String senderName = extractSenderName(title);
                    // New entries are appended at the end, so the adapter's reverse puts the
                    // latest first.
                    previousDeletedMessages.add(new DeletedMessage(pack, senderName, text, dateTime));
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Notifications", gson.toJson(previousDeletedMessages));
                    editor.apply(); // Apply asynchronously
                    editor.commit(); // Commit synchronously
                } else {
                    // In this branch nothing is stored; only an alert is raised.
                    String senderName = extractSenderName(title);
                    Intent mainIntent = new Intent(this, HomeActivity.class);
                    mainIntent.putExtra("Sender", senderName);

                    // The time cast to int gives a varying request code, so each alert usually
                    // gets its own PendingIntent rather than reusing an earlier one with old
                    // extras.
                    NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis(), mainIntent, 0))
                            .setContentTitle("Deleted Message Detected")
                            .setAutoCancel(true)
                            .setContentText("A message was deleted by " + senderName + ". Click to check.");

                    // Both branches set the same icon; only Lollipop and later also set the accent
                    // color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notBuilder.setSmallIcon(R.drawable.ic_stat_name);
                        notBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        notBuilder.setSmallIcon(R.drawable.ic_stat_name);
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // The fixed id 1 means a newer alert replaces any earlier one still
                        // showing.
                        notificationManager.notify(1, notBuilder.build());
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Antidelete", "Destroyed");
    }

    /**
     * Extracts the sender's name from the title string by removing the part
     * in parentheses and, where it sits three characters from the end, a colon.
     *
     * @param title The notification title containing the sender's name.
     * @return The extracted sender's name.
     */
    public String extractSenderName(String title) {
        StringBuilder extractedString = new StringBuilder();
        try {
            if (title.contains("(")) {
                // Only the first '(' and the first ')' count. For example, 'Ann (2 messages)'
                // keeps 'Ann ', trailing space included.
                int firstIndex = title.indexOf("(");
                // With no ')', lastIndex is -1, so every index passes i > lastIndex and the whole
                // title is kept.
                int lastIndex = title.indexOf(")");
                for (int i = 0; i < title.length(); i++) {
                    if (i < firstIndex || i > lastIndex) {
                        extractedString.append(title.charAt(i));
                    }
                }
                title = extractedString.toString();
            }
            if (title.contains(":")) {
                int colonIndex = title.indexOf(':');
                // The colon is removed only when exactly two characters follow it. For example,
                // 'Ann:xy' (length 6, colon at 3) becomes 'Annxy', while 'Ann: hi' keeps its
                // colon.
                if (title.length() - 3 == colonIndex) {
                    extractedString = new StringBuilder(title).deleteCharAt(colonIndex);
                    title = extractedString.toString();
                }
            }
        } catch (Exception e) {
            // Any exception returns title as it stood at that point, so a finished parentheses
            // step is kept.
            return title;
        }
        return title;
    }
}
