/*
 * Test helper that feeds notifications to NotificationService and reads back what it stored, both
 * through the Notification_DATA preferences file. post builds a notification with title and text
 * extras, wraps it in a StatusBarNotification and passes it to onNotificationPosted; data lets
 * tests set service_status, and stored returns the saved JSON.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Hands notifications to NotificationService as the system does, and reads what it stored. */
final class Posts {
    static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE);
    }

    static void post(String pkg, String title, String text) {
        Notification notification = new Notification();
        // android.title and android.text are the keys behind Notification.EXTRA_TITLE and
        // EXTRA_TEXT.
        notification.extras.putString("android.title", title);
        notification.extras.putString("android.text", text);
        // setupService creates a new service and runs its onCreate on every call, so nothing the
        // service holds in memory survives between posts; the StatusBarNotification has id 1, no
        // tag, post time 0, and pkg as both package and op package.
        Robolectric.setupService(NotificationService.class).onNotificationPosted(new StatusBarNotification(
                pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
    }

    static String stored() {
        // Null when nothing has been stored yet or clear-all removed the key.
        return data().getString("Notifications", null);
    }
}
