/*
 * Drives the main screen end to end under Robolectric: launching it, starting a scan, a real
 * decode of a QR frame through the capture screen, refused and failed scans, abandoning an order,
 * and switching into note mode and back. The scanner's answer is fed back either with the real
 * capture screen's result or with a made-up one, after which the shown text and the enabled state
 * of the buttons are checked.
 */
package com.brariza.support.puapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brariza.support.barcd.CameraFrames;
import com.brariza.support.barcd.QrcodeCaptureActivity;
import com.brariza.support.common.clsQrParse;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Unlike the order in clsQrParseTest, this one has a second address line.
     */
    static final String ORDER = "QRPICKUP|L12|ORD-1001|12 Main St|Springfield|4321|25.50|SN-1|SN-2";

    /** Starts the main screen and hands it a scanner's answer. */
    static MainActivity mainAfterScan(int nResult, String cBarcode) {
        // Clicking process starts the scanner for a result; its answer is delivered straight back
        // without running the scanner.
        MainActivity oMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        oMain.findViewById(R.id.cmdprocess).performClick();
        Intent oScan = shadowOf(oMain).getNextStartedActivityForResult().intent;
        // A null barcode sends back no data Intent at all, which is how the missing-data cases are
        // tested.
        shadowOf(oMain).receiveResult(oScan, nResult,
                cBarcode == null ? null : new Intent().putExtra("TFBARCODE", cBarcode));
        return oMain;
    }

    static String text(android.app.Activity oActivity, int nId) {
        return ((TextView) oActivity.findViewById(nId)).getText().toString();
    }

    @Test
    public void launcherOpensMainScreenInNewStateAndAsksForCamera() {
        String cPackage = RuntimeEnvironment.getApplication().getPackageName();
        Intent oLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(cPackage);
        // Confirms that the launcher entry resolves to MainActivity.
        ResolveInfo oInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(oLaunch, 0);
        assertEquals(MainActivity.class.getName(), oInfo.activityInfo.name);

        MainActivity oMain = Robolectric.buildActivity(MainActivity.class, oLaunch).setup().get();
        // In the new state, only scanning and the auto-scan option are available.
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmdpickup).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmdabandon).isEnabled());
        assertTrue(oMain.findViewById(R.id.chkAutoScan).isEnabled());
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));
        // Starting the screen asks for the camera permission.
        assertArrayEquals(new String[] {android.Manifest.permission.CAMERA},
                shadowOf(oMain).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scannedOrderCodeIsShownInReadMode() throws Exception {
        MainActivity oMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) oMain.findViewById(R.id.chkUseFlash)).setChecked(true);
        oMain.findViewById(R.id.cmdprocess).performClick();
        ShadowActivity.IntentForResult oStarted = shadowOf(oMain).getNextStartedActivityForResult();
        assertEquals(QrcodeCaptureActivity.class.getName(), oStarted.intent.getComponent().getClassName());
        assertTrue(oStarted.intent.getBooleanExtra("TFAUTOFOCUS", false));
        assertTrue(oStarted.intent.getBooleanExtra("TFUSEFLASH", false));
        // Reading with a default of true proves that the extra is present and set to false.
        assertFalse(oStarted.intent.getBooleanExtra("TFAUTOSCAN", true));

        QrcodeCaptureActivity oCapture = Robolectric.buildActivity(QrcodeCaptureActivity.class, oStarted.intent).setup().get();
        // The frame passes through ZXing for real, so this covers the whole path from camera to
        // result.
        CameraFrames.show(oCapture, BarcodeFormat.QR_CODE, ORDER);
        assertTrue(oCapture.isFinishing());
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(oCapture).getResultCode());
        // Hands the capture screen's own result code and data to the main screen.
        PickupActivityTest.answer(oMain, oStarted, oCapture);

        clsQrParse oOrder = new clsQrParse();
        // The expected text comes from clsQrParse itself, so the main screen must show
        // getFormatInfo(false).
        oOrder.parseRawData(ORDER);
        assertEquals(oOrder.getFormatInfo(false), text(oMain, R.id.txtContent));
        assertFalse(oMain.findViewById(R.id.cmdprocess).isEnabled());
        assertTrue(oMain.findViewById(R.id.cmdpickup).isEnabled());
        assertTrue(oMain.findViewById(R.id.cmdabandon).isEnabled());
    }

    @Test
    public void scanThatIsNotAnOrderShowsWhy() {
        MainActivity oMain = mainAfterScan(CommonStatusCodes.SUCCESS, "HELLO");
        clsQrParse oOrder = new clsQrParse();
        oOrder.parseRawData("HELLO");
        assertEquals(oOrder.getcparseerror(), text(oMain, R.id.txtContent));
        // A refused code is shown in the error colour, and pickup stays disabled.
        assertEquals(oMain.getColor(R.color.colorBadDistance), ((TextView) oMain.findViewById(R.id.txtContent)).getCurrentTextColor());
        assertFalse(oMain.findViewById(R.id.cmdpickup).isEnabled());

        // A scanner error and a success without data are told apart by their messages.
        oMain = mainAfterScan(CommonStatusCodes.ERROR, null);
        assertEquals(oMain.getString(R.string.barcode_error), text(oMain, R.id.txtContent));
        oMain = mainAfterScan(CommonStatusCodes.SUCCESS, null);
        assertEquals(oMain.getString(R.string.barcode_read_error), text(oMain, R.id.txtContent));
    }

    @Test
    public void abandonReturnsToNew() {
        MainActivity oMain = mainAfterScan(CommonStatusCodes.SUCCESS, ORDER);
        // Abandon brings back the new state: the default text, process enabled, and the other two
        // buttons disabled.
        oMain.findViewById(R.id.cmdabandon).performClick();
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmdpickup).isEnabled());
        assertFalse(oMain.findViewById(R.id.cmdabandon).isEnabled());
    }

    @Test
    public void noteModeSwitchesTextsAndBack() {
        MainActivity oMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox oNote = oMain.findViewById(R.id.chkNote);
        Button oPickup = oMain.findViewById(R.id.cmdpickup);
        // The note checkbox switches both the prompt text and the pickup button's label, and a
        // second click switches them back.
        oNote.performClick();
        assertEquals(oMain.getString(R.string.txt_notes_content), text(oMain, R.id.txtContent));
        assertEquals(oMain.getString(R.string.cmd_pickup_note), oPickup.getText().toString());
        assertFalse(oPickup.isEnabled());
        assertTrue(oMain.findViewById(R.id.cmdprocess).isEnabled());

        oNote.performClick();
        assertEquals(oMain.getString(R.string.txt_content), text(oMain, R.id.txtContent));
        assertEquals(oMain.getString(R.string.cmd_pickup), oPickup.getText().toString());
    }
}
