/*
 * Robolectric tests of opening a saved message: tapping a row of the home list starts
 * MessageActivity with the message in extras, and the test then builds MessageActivity with that
 * same intent to check what it shows and that delete removes only that message. Messages come from
 * Posts before each test, with Bob sent through the business package, and the list comes from
 * HomeActivityTest's helpers. letter draws an avatar and reads back the text painted on it, so the
 * tile's letter can be checked whatever its colour.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Before
    public void storeTwo() {
        // Alice comes through com.whatsapp and Bob through com.whatsapp.w4b, so the two rows
        // differ in app; Bob, posted last, is row 0.
        Posts.data().edit().putBoolean("service_status", true).commit();
        Posts.post("com.whatsapp", "Alice", "first");
        Posts.post("com.whatsapp.w4b", "Bob", "second");
    }

    /** Taps a row of the saved list and returns the intent it starts. */
    static Intent tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static MessageActivity show(Intent intent) {
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    static String text(MessageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String letter(Drawable avatar) {
        // The bounds are set to the 100 by 100 canvas before drawing, and getDrawnTextEvent(0) is
        // the first text the shadow canvas recorded, the avatar's letter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        avatar.setBounds(0, 0, 100, 100);
        avatar.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void tappingARowOpensItAndEveryThirdOpenTriesAnAd() {
        // clickCount is static, so it is zeroed before opens are counted.
        AppState.clickCount = 0;
        RecyclerView list = HomeActivityTest.list(HomeActivityTest.open(null));
        // Row 1 is Alice, so her avatar shows A.
        assertEquals("A", letter(((ImageView) list.getChildAt(1).findViewById(R.id.senderImg)).getDrawable()));
        Intent opened = tap(list, 0);
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.whatsapp.w4b", opened.getStringExtra("recieved"));
        assertEquals("Bob", opened.getStringExtra("title"));
        assertEquals("second", opened.getStringExtra("text"));
        // The time extra must have the shape dd/dd/dddd dd.dd.dd, with dots between the time
        // parts.
        assertTrue(opened.getStringExtra("time").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d\\.\\d\\d\\.\\d\\d"));
        tap(list, 1);
        assertEquals(2, AppState.clickCount);
        // Two opens give a count of 2, and after a third open the count is still 2, so with ads on
        // the third open does not just add one as it does with ads off in HomeActivityTest.
        tap(list, 1);
        assertEquals(2, AppState.clickCount);
    }

    @Test
    public void showsTheMessageWithItsAppAndAvatar() {
        RecyclerView list = HomeActivityTest.list(HomeActivityTest.open(null));
        Intent business = tap(list, 0);
        // The activity is built with the intent the row started, as the system would start it.
        MessageActivity message = show(business);
        assertEquals("Bob", text(message, R.id.mSender));
        assertEquals(business.getStringExtra("time"), text(message, R.id.mTime));
        assertEquals("second", text(message, R.id.mMessage));
        assertEquals("This message was recieved in WhatsApp Business", text(message, R.id.recievedapp));
        assertEquals("B", letter(((ImageView) message.findViewById(R.id.imageView)).getDrawable()));

        // Row 1 is Alice from com.whatsapp, so the app line stays hidden, and blanking the title
        // checks that an empty sender gets # as its avatar letter.
        MessageActivity plain = show(tap(list, 1).putExtra("title", ""));
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.recievedapp).getVisibility());
        assertEquals("#", letter(((ImageView) plain.findViewById(R.id.imageView)).getDrawable()));
    }

    @Test
    public void deleteRemovesOnlyThatMessageAndCloses() {
        RecyclerView list = HomeActivityTest.list(HomeActivityTest.open(null));
        MessageActivity message = show(tap(list, 0));
        // Deleting Bob's message must keep Alice's in the stored JSON and finish the screen.
        shadowOf(message).clickMenuItem(R.id.delete);
        assertTrue(message.isFinishing());
        assertFalse(Posts.stored().contains("second"));
        assertTrue(Posts.stored().contains("first"));
    }
}
