/*
 * Robolectric tests of what NotificationService keeps from posted notifications, read back as the
 * JSON string it saves in preferences. Each post goes through Posts, which hands a new
 * notification to a fresh service instance, so only what the service saved carries from one post
 * to the next. The service is switched on before every test, since with service_status false it
 * stores nothing. Deletion notices are tested both ways: with alerts on they raise an alert that
 * opens HomeActivity filtered to the sender, and with alerts off they are stored like any message.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Before
    public void serviceOn() {
        Posts.data().edit().putBoolean("service_status", true).commit();
    }

    @Test
    public void storesWhatsAppMessages() {
        Posts.post("com.whatsapp", "Alice", "hi");
        Posts.post("com.whatsapp.w4b", "Shop (2 messages)", "order ready");
        String json = Posts.stored();
        // Messages are kept in posting order as a JSON array with keys text, sender, packageName
        // and time; the sender Shop (2 messages) is stored as Shop with its trailing space, so the
        // bracketed count is cut off the title.
        assertTrue(json, json.matches("\\[\\{\"text\":\"hi\",\"sender\":\"Alice\",\"packageName\":\"com.whatsapp\","
                + "\"time\":\"\\d\\d/\\d\\d/\\d{4} \\d\\d\\.\\d\\d\\.\\d\\d\"},"
                + "\\{\"text\":\"order ready\",\"sender\":\"Shop \",\"packageName\":\"com.whatsapp.w4b\".*"));
    }

    @Test
    public void skipsWhatIsNotASingleNewMessage() {
        Posts.post("com.whatsapp", "Alice", "hi");
        String once = Posts.stored();
        // Each of these must be dropped: the same text again from another sender, a package other
        // than WhatsApp, the summaries 4 messages from 2 chats and 5 new messages, and a WhatsApp
        // Web title.
        Posts.post("com.whatsapp", "Bob", "hi");
        Posts.post("org.telegram.messenger", "Carol", "from elsewhere");
        Posts.post("com.whatsapp", "Dave", "4 messages from 2 chats");
        Posts.post("com.whatsapp", "Erin", "5 new messages");
        Posts.post("com.whatsapp", "WhatsApp Web", "is active");
        assertEquals(once, Posts.stored());

        // With service_status off, even an ordinary message is not stored.
        Posts.data().edit().putBoolean("service_status", false).commit();
        Posts.post("com.whatsapp", "Frank", "while off");
        assertEquals(once, Posts.stored());
    }

    @Test
    public void deletionNoticeAlertsWithTheSender() {
        // With alerts on, the deletion notice is not stored; instead notification id 1 is posted
        // naming the sender.
        Posts.post("com.whatsapp", "Alice", "This message was deleted");
        assertNull(Posts.stored());
        Context app = RuntimeEnvironment.getApplication();
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Deleted Message Detected", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A message was deleted by Alice. Click to check.", alert.extras.getString(Notification.EXTRA_TEXT));
        // The alert's content intent carries the sender as the Sender extra, which HomeActivity
        // uses to filter its list.
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Alice", opens.getStringExtra("Sender"));
    }

    @Test
    public void deletionNoticeIsStoredWithAlertsOff() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting_config", Context.MODE_PRIVATE)
                .edit().putBoolean("NotificationStatus", false).commit();
        // With NotificationStatus false, the notice text is stored as an ordinary message.
        Posts.post("com.whatsapp", "Alice", "This message was deleted");
        assertTrue(Posts.stored().contains("\"text\":\"This message was deleted\""));
    }
}
