/*
 * Robolectric tests that drive the pickup, notes and settings screens and check what each posts to
 * a PostServer running inside the test, and how each screen reacts to the reply. Before each test,
 * the default preferences point data_url at that server and set user_id to DRV7. AsyncTask work is
 * made to run inline, so a save has already posted by the time click() idles the main looper and
 * runs the queued callbacks. Scanning and screen setup come from helpers in MainActivityTest and
 * PickupActivityTest.
 */
package com.brariza.support.puapp;

import static com.brariza.support.puapp.MainActivityTest.ORDER;
import static com.brariza.support.puapp.MainActivityTest.mainAfterScan;
import static com.brariza.support.puapp.MainActivityTest.text;
import static com.brariza.support.puapp.PickupActivityTest.answer;
import static com.brariza.support.puapp.PickupActivityTest.pickupFromMain;
import static com.brariza.support.puapp.PickupActivityTest.typeSerial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Posting a pickup and a note, to a server inside the test. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Each test gets a new server, and stopServer closes it afterwards.
     */
    private PostServer oServer;

    @Before
    public void startServer() throws Exception {
        oServer = new PostServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("data_url", oServer.url()).putString("user_id", "DRV7").commit();
        // Background work runs on the calling thread, so each post finishes inside the click that
        // triggered it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        oServer.close();
    }

    /**
     * Idling the main looper runs whatever the click queued, such as the reply handling and
     * toasts, before the caller asserts anything.
     */
    static void click(Activity oActivity, int nId) {
        oActivity.findViewById(nId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pickup screen, from the main screen, with both serials confirmed. */
    static PickupActivity readyPickup(MainActivity oMain) {
        // Both serials must be confirmed before save will post, as
        // confirmedPickupIsPostedWithTheUserIdAndMainResets relies on.
        PickupActivity oPickup = pickupFromMain(oMain);
        typeSerial(oPickup, "SN-1");
        typeSerial(oPickup, "SN-2");
        return oPickup;
    }

    @Test
    public void confirmedPickupIsPostedWithTheUserIdAndMainResets() {
        // An RPOSTINFO reply with Errnum 0 is the success case that finishes the pickup.
        oServer.cReply = "{\"Docctrl\":\"RPOSTINFO\",\"Errnum\":0,\"Errmsg\":\"\",\"Ordernum\":\"ORD-1001\",\"Resmsg\":\"Picked up\"}";
        MainActivity oMain = mainAfterScan(CommonStatusCodes.SUCCESS, ORDER);
        PickupActivity oPickup = readyPickup(oMain);
        click(oPickup, R.id.cmdsave);

        assertEquals(1, oServer.aPosts.size());
        String cPost = oServer.aPosts.get(0);
        // The recorded text is the path, a space, then the JSON body, so this checks both the
        // endpoint and the Docctrl field.
        assertTrue(cPost, cPost.startsWith("/postinfo.php {\"Docctrl\":\"QRPICKUP\""));
        assertTrue(cPost, cPost.contains("\"Userid\":\"DRV7\"") && cPost.contains("\"Ordernum\":\"ORD-1001\""));
        assertTrue(oPickup.isFinishing());
        // Passes the pickup's result back to main as if it had returned, after which main should
        // show its default content and enable process again.
        shadowOf(oMain).receiveResult(new Intent(oMain, PickupActivity.class), shadowOf(oPickup).getResultCode(), shadowOf(oPickup).getResultIntent());
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
    }

    @Test
    public void otherAnswersAreToldAndSaveComesBack() {
        PickupActivity oPickup = readyPickup(mainAfterScan(CommonStatusCodes.SUCCESS, ORDER));
        // Each row holds a reply and the toast expected for it: a syntax-error Docctrl, an
        // EPOSTINFO with an unhandled Errnum, and an empty reply. After each one, save stays
        // enabled so the same screen can retry.
        String[][] aCases = {
                {"{\"Docctrl\":\"ESYNTAXERROR\"}", oPickup.getString(R.string.app_post_098)},
                {"{\"Docctrl\":\"EPOSTINFO\",\"Errnum\":601,\"Errmsg\":\"Box missing\"}", oPickup.getString(R.string.app_post_xxx)},
                {"", oPickup.getString(R.string.app_post_999)}};
        for (String[] aCase : aCases) {
            oServer.cReply = aCase[0];
            click(oPickup, R.id.cmdsave);
            assertEquals(aCase[0], aCase[1], ShadowToast.getTextOfLatestToast());
            assertTrue(oPickup.findViewById(R.id.cmdsave).isEnabled());
        }
        // Errnum 610 counts as already done: the pickup closes and asks main for a NEW action
        // instead of showing an error.
        oServer.cReply = "{\"Docctrl\":\"EPOSTINFO\",\"Errnum\":610,\"Errmsg\":\"Already picked up\"}";
        click(oPickup, R.id.cmdsave);
        assertTrue(oPickup.isFinishing());
        assertEquals("NEW", shadowOf(oPickup).getResultIntent().getStringExtra("CMDACTION"));

        // A fresh pickup is needed here because the previous one has finished.
        oPickup = readyPickup(mainAfterScan(CommonStatusCodes.SUCCESS, ORDER));
        // With the server gone the connection fails, which should give app_post_997 and leave the
        // pickup open.
        oServer.close();
        click(oPickup, R.id.cmdsave);
        assertEquals(oPickup.getString(R.string.app_post_997), ShadowToast.getTextOfLatestToast());
        assertFalse(oPickup.isFinishing());
    }

    @Test
    public void abandonedPickupReturnsNew() {
        PickupActivity oPickup = pickupFromMain(mainAfterScan(CommonStatusCodes.SUCCESS, ORDER));
        // Abandoning needs no confirmed serials and returns the same NEW action as the 610 case.
        click(oPickup, R.id.cmdabandon);
        assertTrue(oPickup.isFinishing());
        assertEquals("NEW", shadowOf(oPickup).getResultIntent().getStringExtra("CMDACTION"));
    }

    @Test
    public void noteIsPostedWithTheEmailChoiceAndEmptyNotesRefused() {
        MainActivity oMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the note box checked, the pickup button opens activity_addnotes rather than the
        // pickup screen, as the next assertion checks.
        oMain.findViewById(R.id.chkNote).performClick();
        oMain.findViewById(R.id.cmdprocess).performClick();
        shadowOf(oMain).receiveResult(shadowOf(oMain).getNextStartedActivityForResult().intent,
                CommonStatusCodes.SUCCESS, new Intent().putExtra("TFBARCODE", ORDER));
        oMain.findViewById(R.id.cmdpickup).performClick();
        ShadowActivity.IntentForResult oStarted = shadowOf(oMain).getNextStartedActivityForResult();
        assertEquals(activity_addnotes.class.getName(), oStarted.intent.getComponent().getClassName());
        activity_addnotes oNotes = Robolectric.buildActivity(activity_addnotes.class, oStarted.intent).setup().get();
        assertEquals("ORD-1001", text(oNotes, R.id.an_lbl_ordernum));

        // Saving with no note text only shows the nd_notify_name toast, and nothing reaches the
        // server.
        click(oNotes, R.id.cmdsave);
        assertEquals(oNotes.getString(R.string.nd_notify_name), ShadowToast.getTextOfLatestToast());
        assertTrue(oServer.aPosts.isEmpty());

        oServer.cReply = "{\"Docctrl\":\"RADDNOTE\",\"Ordernum\":\"ORD-1001\"}";
        ((EditText) oNotes.findViewById(R.id.cedtNotes)).setText("Gate locked");
        ((Spinner) oNotes.findViewById(R.id.spnemail)).setSelection(2);
        click(oNotes, R.id.cmdsave);
        String cPost = oServer.aPosts.get(0);
        assertTrue(cPost, cPost.startsWith("/addnote.php {\"Docctrl\":\"QRNOTE\""));
        assertTrue(cPost, cPost.contains("\"Userid\":\"DRV7\"") && cPost.contains("\"Ordernum\":\"ORD-1001\"")
                && cPost.contains("\"Notes\":\"Gate locked\",\"Sendemail\":2"));
        assertTrue(oNotes.isFinishing());
        // Hands the notes result back to main, which then returns to its default content.
        answer(oMain, oStarted, oNotes);
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));
    }

    @Test
    public void settingsEnteredAreWhereTheNextPickupGoes() throws Exception {
        // Cleared preferences make the settings screen show the app_posturl default, which the
        // assertion below checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivity oMain = mainAfterScan(CommonStatusCodes.SUCCESS, ORDER);
        // Tapping the message text opens the settings screen.
        oMain.findViewById(R.id.txtMessage).performClick();
        Intent oIntent = shadowOf(oMain).getNextStartedActivity();
        assertEquals(activity_settings.class.getName(), oIntent.getComponent().getClassName());
        activity_settings oSettings = Robolectric.buildActivity(activity_settings.class, oIntent).setup().get();
        assertEquals(oSettings.getString(R.string.app_posturl), ((EditTextPreference) oSettings.findPreference("data_url")).getText());

        // Values typed into the settings screen must be read when the next save posts: the post
        // should reach oOther with DRV9, and none should reach oServer.
        try (PostServer oOther = new PostServer()) {
            ((EditTextPreference) oSettings.findPreference("data_url")).setText(oOther.url());
            ((EditTextPreference) oSettings.findPreference("user_id")).setText("DRV9");
            click(readyPickup(oMain), R.id.cmdsave);
            assertTrue(oServer.aPosts.isEmpty());
            assertTrue(oOther.aPosts.get(0).contains("\"Userid\":\"DRV9\""));
        }
    }
}
