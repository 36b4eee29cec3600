/*
 * Shows a pickup record passed in by the launching screen, lets the user confirm it by scanning or
 * typing a serial, and then posts the confirmed record to the server. onCreate loads the record
 * from the PICK_CLASS extra into a clsQrParse object and shows its summary. The process button
 * opens the scanner, and onActivityResult feeds each returned serial (or a manually typed one) to
 * ConfirmSerial. Save is enabled once the record reports itself pickupable, and it posts the
 * record's JSON. act_response turns the server reply into a status code, and abandon or endfinish
 * close with RESULT_CANCELED. The single oQcInfo object is the state shared by all of these steps.
 */
package com.brariza.support.puapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.brariza.support.barcd.BarcodeCaptureActivity;
import com.brariza.support.barcd.barcode_entry;
import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsQrParse;

import java.io.IOException;
import java.io.StringReader;

public class PickupActivity extends ActAsync implements View.OnClickListener {
    /**
     * Key of the result extra that both closing paths (abandon and endfinish) set to "NEW".
     */
    public static final String CMD_ACTION = "CMDACTION";
    /**
     * Request codes that let onActivityResult tell a scanner result from a manual-entry result.
     */
    public static final int RC_BARCODE_CAPTURE = 9001;
    public static final int RC_BARCODE_ENTRY = 9003;
    /**
     * Key of the launching intent's extra that holds the pickup record as JSON.
     */
    public static final String PICK_CLASS = "PICKINFO";

    /**
     * Keys of boolean extras that choose autofocus and flash for the scanner; each defaults to
     * true when the extra is absent.
     */
    public static final String TF_FLASH = "TFFLASH";
    public static final String TF_FOCUS = "TFFOCUS";
    private static final String LOG_TAG = "ACT_PICKUP";
    private static final String POST_URL = "postinfo.php";
    private static final String CVERSION = "1.2";
    private static final String CVERDATE = "September 27, 2018";
    private static final String CCOMMENT = "Will Parse QR Code - Acme";

    TextView oTxtLocation;
    private clsQrParse oQcInfo = new clsQrParse();
    /**
     * Read from the launching intent in onCreate and forwarded to the scanner under its own extra
     * names.
     */
    private Boolean lAutoFocus = false, lUseFlash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);
        // The resource value is upper-cased before comparing, so "debug" or "Debug" also turns on
        // work-copy mode, which gates the debug logging in onActivityResult.
        String cdebug = getString(R.string.app_devtype).toUpperCase();
        if (cdebug.equals("DEBUG")) {
            lWorkCopy = true;
        }
        // The record object gets the same work-copy flag as the activity.
        oQcInfo.setlWorkCopy(lWorkCopy);

        Intent oQcIntent = getIntent();
        lAutoFocus = oQcIntent.getBooleanExtra(TF_FOCUS, true);
        lUseFlash = oQcIntent.getBooleanExtra(TF_FLASH, true);

        oTxtLocation = findViewById(R.id.txtLocation);

        // The record is filled from the extra before any getter below reads it.
        oQcInfo.setJson(oQcIntent.getStringExtra(PICK_CLASS));
        oQcInfo.setcUid();
        TextView  txtPickup = findViewById(R.id.txtContent);
        String lbConst = "Location: ", ordNum = " Order: ",addrss = "\n\nAddress: \n";
        String entryCd = "\nEntry Code: ", boxes = "\nBoxes: ", cod = "\nCOD: ";
        // Builds one block of text, e.g. "Location: <loc> Order: <order>", a blank line,
        // "Address:" with the formatted address, then entry code, boxes and COD values on separate
        // lines.
        txtPickup.setText(lbConst + oQcInfo.getcLocNum()  + ordNum + oQcInfo.getcOrderNum() + addrss + oQcInfo.getFormatAdrs() + entryCd  + oQcInfo.getcEntr() + boxes + oQcInfo.getnBoxcnt() + cod + oQcInfo.getnCod() + "\n");
        // Shows the formatted serial; it is refreshed after every serial the record accepts.
        oTxtLocation.setText(oQcInfo.getFormataSerial());

        // Set listeners for click events.
        findViewById(R.id.cmdprocess).setOnClickListener(this);
        findViewById(R.id.cmdsave).setOnClickListener(this);
        findViewById(R.id.cmdabandon).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.cmdprocess) {
            // The scanner's answer comes back to onActivityResult with RC_BARCODE_CAPTURE.
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            intent.putExtra("TFAUTOFOCUS", lAutoFocus);
            intent.putExtra("TFUSEFLASH", lUseFlash);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        } else if (v.getId()==R.id.cmdsave) {
            // Save is disabled while the post runs so it cannot be sent twice; postFail turns it
            // back on.
            v.setEnabled(false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The user id comes from the default shared preferences key "user_id", falling back to
            // the app_userid resource, and is stored in the record before its JSON is built.
            String cUserId = prefs.getString("user_id", getString(R.string.app_userid));
            oQcInfo.setcUserId(cUserId);
            new HttpAsyncTask().execute(getPostUrl(POST_URL), oQcInfo.getJson());
        } else if (v.getId() == R.id.cmdabandon) {
            // Same result as endfinish: RESULT_CANCELED with CMD_ACTION set to "NEW".
            Intent intent = new Intent();
            intent.putExtra(CMD_ACTION, "NEW");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public String act_response(String aJsonRcv) {
        // This method will parse the data an return a code to indicate what happened
        // (or didn't happen).
        String rci = "999", cCtl = "";
        int nErrno = 0;
        // Reads the reply as one JSON object; only Docctrl and Errnum are kept, the other known
        // fields are read and dropped, and unknown keys are skipped, so field order does not
        // matter.
        StringReader readJsonStr = new StringReader(aJsonRcv);
        JsonReader reader = new JsonReader(readJsonStr);
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("Docctrl")) {
                    cCtl = reader.nextString();
                } else if (name.equals("Errnum")) {
                    nErrno = reader.nextInt();
                } else if (name.equals("Errmsg")) {
                    reader.nextString();
                } else if (name.equals("Ordernum")) {
                    reader.nextString();
                } else if (name.equals("Resmsg")) {
                    reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            // If reading stops with an IOException, any Docctrl value read so far is still used;
            // if none was read, the result falls through to "999".
            reader.endObject();
        } catch(IOException eio) {

        }
        // Maps the reply to a code. For example, {"Docctrl":"EPOSTINFO","Errnum":610} gives "000",
        // EPOSTINFO with any other Errnum gives "010", and ESYNTAXERROR gives "098".
        if (cCtl.equals("RPOSTINFO") ) {
            rci = "000";
        } else if (cCtl.equals("EPOSTINFO")) {
            // Error 610 is still reported as success.
            if (nErrno == 610) {
                rci = "000";
            } else {
                rci = "010";
            }
        } else if (cCtl.equals("ESYNTAXERROR")) {
            rci = "098";
        } else {
            rci = "999";
        }
        return rci;

    }

    @Override
    public void endfinish() {
        Intent intent = new Intent();
        intent.putExtra(CMD_ACTION, "NEW");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void postFail(String acError) {
        // Shows the error text and re-enables save so the user can post again.
        Toast.makeText(this, acError, Toast.LENGTH_SHORT).show();
        findViewById(R.id.cmdsave).setEnabled(true);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.  The <var>resultCode</var>
     * will be {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes end in the same way: an accepted serial updates the location text
        // and, for a pickupable record, swaps the process button for save.
        if (requestCode==RC_BARCODE_CAPTURE) {
            // A failed result and a missing result Intent both show the read-error toast; the
            // status text is logged only in work-copy mode.
            if (resultCode!=CommonStatusCodes.SUCCESS) {
                Toast.makeText(this, R.string.barcode_read_error, Toast.LENGTH_LONG).show();
                if (lWorkCopy) {
                    String format = getString(R.string.barcode_error_log);
                    String statusMessage = CommonStatusCodes.getStatusCodeString(resultCode);
                    Log.d(LOG_TAG, String.format(format, statusMessage));
                }
            } else if (data==null) {
                Toast.makeText(this, R.string.barcode_read_error, Toast.LENGTH_LONG).show();
                if (lWorkCopy) {
                    String format = getString(R.string.barcode_error_log);
                    String statusMessage = CommonStatusCodes.getStatusCodeString(resultCode);
                    Log.d(LOG_TAG, String.format(format, statusMessage));
                }
            } else {
                String barcode = data.getStringExtra("TFBARCODE");
                // A returned value of exactly "M" opens the barcode_entry screen instead, whose
                // answer arrives here under RC_BARCODE_ENTRY.
                if (barcode.equals("M")) {
                    Intent intent = new Intent(this,barcode_entry.class);
                    startActivityForResult(intent,RC_BARCODE_ENTRY);
                } else {
                    if (oQcInfo.ConfirmSerial(barcode)) {
                        oTxtLocation.setText(oQcInfo.getFormataSerial());
                        // Save is only enabled once the record reports itself pickupable; until
                        // then the user can keep scanning.
                        if (oQcInfo.getlIsPickupable()) {
                            findViewById(R.id.cmdprocess).setEnabled(false);
                            findViewById(R.id.cmdsave).setEnabled(true);
                        }
                    } else {
                        Toast.makeText(this,R.string.barcode_notorder,Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode==RC_BARCODE_ENTRY) {
            // A cancelled or empty manual entry returns silently, with no toast, unlike the
            // scanner path.
            if (resultCode != CommonStatusCodes.SUCCESS) {
                return;
            } else if (data == null) {
                return;
            } else {
                String barcode = data.getStringExtra("TFBARCODE");
                // Manual entry uses the ConfirmSerial overload with an extra argument of 1.
                if (oQcInfo.ConfirmSerial(barcode,1)) {
                    oTxtLocation.setText(oQcInfo.getFormataSerial());
                    if (oQcInfo.getlIsPickupable()) {
                        findViewById(R.id.cmdprocess).setEnabled(false);
                        findViewById(R.id.cmdsave).setEnabled(true);
                    }
                }  else {
                    Toast.makeText(this,R.string.barcode_notorder,Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
