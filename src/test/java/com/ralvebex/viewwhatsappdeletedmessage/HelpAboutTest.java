/*
 * Robolectric tests that run HelpActivity and AboutActivity through setup, then check what each
 * shows and that the up button and back finish them.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
    @Test
    public void helpShowsTheAutostartNoticeAndUpAndBackClose() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // getLatestAlertDialog returns the most recent dialog, so this expects HelpActivity to
        // show its Info notice during setup without any click.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());
        assertEquals("OK", info.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(help.getSupportActionBar() != null);
        // android.R.id.home is the id the action bar's up arrow sends, so this acts like a tap on
        // it.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());

        // A fresh activity is built because the first one is already finishing after the up click.
        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is compared as a whole string, so any change to the shown version text breaks
        // this check.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutversion)).getText().toString());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
