/*
 * Drives the pickup screen as the main screen opens it after scanning ORDER. It checks the order
 * and serial display, scanned serials that are confirmed or refused, and a serial typed through
 * the manual path. The helpers chain screens by hand: each started screen is built from the
 * captured Intent, and its result is fed back to the screen that started it.
 */
package com.brariza.support.puapp;

import static com.brariza.support.puapp.MainActivityTest.ORDER;
import static com.brariza.support.puapp.MainActivityTest.mainAfterScan;
import static com.brariza.support.puapp.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brariza.support.barcd.BarcodeCaptureActivity;
import com.brariza.support.barcd.CameraFrames;
import com.brariza.support.barcd.barcode_entry;
import com.brariza.support.common.clsQrParse;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickupActivityTest {

    /** The pickup screen as the main screen opens it after scanning ORDER. */
    static PickupActivity pickupFromMain(MainActivity oMain) {
        // The pickup button starts PickupActivity for a result; the test builds that activity from
        // the captured Intent.
        oMain.findViewById(R.id.cmdpickup).performClick();
        Intent oIntent = shadowOf(oMain).getNextStartedActivityForResult().intent;
        assertEquals(PickupActivity.class.getName(), oIntent.getComponent().getClassName());
        return Robolectric.buildActivity(PickupActivity.class, oIntent).setup().get();
    }

    /** Hands a screen the answer of the screen it started. */
    static void answer(android.app.Activity oCaller, ShadowActivity.IntentForResult oStarted, android.app.Activity oCalled) {
        // Forwards the called screen's result code and data Intent exactly as it set them.
        shadowOf(oCaller).receiveResult(oStarted.intent, shadowOf(oCalled).getResultCode(), shadowOf(oCalled).getResultIntent());
    }

    /** Confirms a serial by typing it, as the manual button leads the user to. */
    static void typeSerial(PickupActivity oPickup, String cSerial) {
        oPickup.findViewById(R.id.cmdprocess).performClick();
        ShadowActivity.IntentForResult oScan = shadowOf(oPickup).getNextStartedActivityForResult();
        BarcodeCaptureActivity oCapture = Robolectric.buildActivity(BarcodeCaptureActivity.class, oScan.intent).setup().get();
        // The manual button makes the barcode screen return "M", and the pickup screen answers by
        // starting typed entry.
        oCapture.findViewById(R.id.cmdmanual).performClick();
        answer(oPickup, oScan, oCapture);

        // The barcode_entry screen is the next one started after the "M" answer.
        ShadowActivity.IntentForResult oTyping = shadowOf(oPickup).getNextStartedActivityForResult();
        assertEquals(barcode_entry.class.getName(), oTyping.intent.getComponent().getClassName());
        barcode_entry oEntry = Robolectric.buildActivity(barcode_entry.class, oTyping.intent).setup().get();
        ((EditText) oEntry.findViewById(R.id.edtbarcode)).setText(cSerial);
        oEntry.findViewById(R.id.cmdok).performClick();
        answer(oPickup, oTyping, oEntry);
    }

    @Test
    public void showsTheScannedOrderAndItsSerials() {
        PickupActivity oPickup = pickupFromMain(mainAfterScan(CommonStatusCodes.SUCCESS, ORDER));
        // The pickup screen formats the order itself: location and order share a line, both
        // address lines appear, and COD shows as 25.5.
        assertEquals("Location: L12 Order: ORD-1001\n\nAddress: \n12 Main St\nSpringfield\nEntry Code: 4321"
                + "\nBoxes: 2\nCOD: 25.5\n", text(oPickup, R.id.txtContent));
        // txtLocation lists each serial with its state.
        assertEquals("SN-1: not yet\nSN-2: not yet\n", text(oPickup, R.id.txtLocation));
        // Save stays disabled until every serial is confirmed.
        assertFalse(oPickup.findViewById(R.id.cmdsave).isEnabled());
    }

    @Test
    public void scannedSerialsAreConfirmedAndOthersRefused() throws Exception {
        PickupActivity oPickup = pickupFromMain(mainAfterScan(CommonStatusCodes.SUCCESS, ORDER));
        // SN-9 comes first to show that a refused serial leaves both states untouched.
        for (String cSerial : new String[] {"SN-9", "SN-1", "SN-2"}) {
            oPickup.findViewById(R.id.cmdprocess).performClick();
            ShadowActivity.IntentForResult oScan = shadowOf(oPickup).getNextStartedActivityForResult();
            assertEquals(BarcodeCaptureActivity.class.getName(), oScan.intent.getComponent().getClassName());
            assertTrue(oScan.intent.getBooleanExtra("TFAUTOFOCUS", false));
            BarcodeCaptureActivity oCapture = Robolectric.buildActivity(BarcodeCaptureActivity.class, oScan.intent).setup().get();
            // The serials are drawn as CODE_128 barcodes, not QR codes.
            CameraFrames.show(oCapture, BarcodeFormat.CODE_128, cSerial);
            answer(oPickup, oScan, oCapture);
            if (cSerial.equals("SN-9")) {
                assertEquals(oPickup.getString(R.string.barcode_notorder), ShadowToast.getTextOfLatestToast());
                assertEquals("SN-1: not yet\nSN-2: not yet\n", text(oPickup, R.id.txtLocation));
            } else if (cSerial.equals("SN-1")) {
                assertEquals("SN-1: scanned\nSN-2: not yet\n", text(oPickup, R.id.txtLocation));
                assertTrue(oPickup.findViewById(R.id.cmdprocess).isEnabled());
                assertFalse(oPickup.findViewById(R.id.cmdsave).isEnabled());
            }
        }
        // Once both serials are confirmed, scanning is disabled and save is enabled.
        assertFalse(oPickup.findViewById(R.id.cmdprocess).isEnabled());
        assertTrue(oPickup.findViewById(R.id.cmdsave).isEnabled());
    }

    @Test
    public void typedSerialIsConfirmedAsTyped() {
        PickupActivity oPickup = pickupFromMain(mainAfterScan(CommonStatusCodes.SUCCESS, ORDER));
        typeSerial(oPickup, "SN-2");
        assertEquals("SN-1: not yet\nSN-2: typed\n", text(oPickup, R.id.txtLocation));
        // A typed serial that is not in the order is refused with the same message as a scanned
        // one.
        typeSerial(oPickup, "SN-3");
        assertEquals(oPickup.getString(R.string.barcode_notorder), ShadowToast.getTextOfLatestToast());
    }
}
