/*
 * Lets the user write a note for an order passed in by the launching screen, choose a send-email
 * option, and post both to the server. onCreate parses the ADDNOTE extra into a clsQrNotes object
 * and shows its order number. Save first runs validate, which stores the note text in that object,
 * then adds the user id and the spinner position before posting the object's JSON. act_response
 * turns the server reply into a status code. Abandon and endfinish close with RESULT_CANCELED and
 * CMD_ACTION "NEW".
 */
package com.brariza.support.puapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brariza.support.baseclass.ActAsync;
import com.brariza.support.common.clsQrNotes;

import java.io.IOException;
import java.io.StringReader;

public class activity_addnotes extends ActAsync implements View.OnClickListener {

    public static final String CMD_ACTION = "CMDACTION";
    /**
     * Key of the launching intent's extra that holds the order data as JSON.
     */
    public static final String DELV_CLASS = "ADDNOTE";
    /**
     * Text tag for logging.
     */
    private static final String LOG_TAG = "ACT_NOTE";
    private static final String POST_URL = "addnote.php";
    private static final String CVERSION = "1.0";
    private static final String CVERDATE = "September 17, 2018";
    private static final String CCOMMENT = "Add notes to an order";


    private clsQrNotes oQcInfo = new clsQrNotes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnotes);
        // Upper-cased before comparing, so any casing of "debug" turns on work-copy mode.
        String cdebug = getString(R.string.app_devtype).toUpperCase();
        if (cdebug.equals("DEBUG")) {
            lWorkCopy = true;
        }
        oQcInfo.setlWorkCopy(lWorkCopy);


        Intent oQcIntent = getIntent();
        // The record is parsed before setcUid and before its order number is read for display.
        oQcInfo.parseJson(oQcIntent.getStringExtra(DELV_CLASS));
        oQcInfo.setcUid();

        TextView oTxtOrdNum = findViewById(R.id.an_lbl_ordernum);
        oTxtOrdNum.setText(oQcInfo.getcOrderNum());

        Spinner spn = findViewById(R.id.spnemail);
        // Entries come from the an_lst_send_email array; the selected position, not its text, is
        // what gets posted.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.an_lst_send_email, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);


        // Set listeners for click events.
        findViewById(R.id.cmdabandon).setOnClickListener(this);
        // Save stays enabled while a post runs in this screen; postFail enables it again after an
        // error.
        findViewById(R.id.cmdsave).setEnabled(true);
        findViewById(R.id.cmdsave).setOnClickListener(this);
    }

    @Override
    public String act_response(String aJsonRcv) {
        // This method will parse the data an return a code to indicate what happened
        // (or didn't happen).
        String rci = "999", cCtl = "";
        // Errnum is read but not kept, so every EADDNOTE reply maps to "010" whatever its number.
        StringReader readJsonStr = new StringReader(aJsonRcv);
        JsonReader reader = new JsonReader(readJsonStr);
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("Docctrl")) {
                    cCtl = reader.nextString();
                } else if (name.equals("Errnum")) {
                    reader.nextInt();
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
            reader.endObject();
        } catch(IOException eio) {

        }
        // RADDNOTE gives "000", EADDNOTE "010", ESYNTAXERROR "098"; anything else, including a
        // reply where no Docctrl could be read, gives "999".
        if (cCtl.equals("RADDNOTE") ) {
            rci = "000";
        } else if (cCtl.equals("EADDNOTE")) {
            rci = "010";
        } else if (cCtl.equals("ESYNTAXERROR")) {
            rci = "098";
        } else {
            rci = "999";
        }
        return rci;

    }

    /**
     * Validate all input fields.
     */
    @Override
    public boolean validate() {
        EditText edtNotes = findViewById(R.id.cedtNotes);
        // Only an empty note is rejected; the raw length is checked, so a note of only spaces
        // passes.
        int nNotesLength = edtNotes.getText().length();
        String cFeedBack = "";
        if (nNotesLength == 0) {
            cFeedBack += getResources().getString(R.string.nd_notify_name);
        }
        if (cFeedBack.length() > 0) {
            Toast.makeText(this, cFeedBack, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // Save the notes for posting.
            oQcInfo.setcNotes(edtNotes.getText().toString());

            // Always true here, because this branch is only reached when no feedback was
            // collected.
            return cFeedBack.isEmpty();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.cmdsave) {
            // validate must run first: it is the place in this screen that copies the typed note
            // into oQcInfo before the JSON is built.
            if (!validate()) return;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String cUserId = prefs.getString("user_id", getString(R.string.app_userid));
            oQcInfo.setcUserId(cUserId);
            // The zero-based spinner position is stored, e.g. choosing the second entry sends 1.
            oQcInfo.setnSendEmail(((Spinner) findViewById(R.id.spnemail)).getSelectedItemPosition());
            new HttpAsyncTask().execute(getPostUrl(POST_URL), oQcInfo.getJson());
        } else    if (v.getId() == R.id.cmdabandon) {
            endfinish();
        }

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
        // Shows the error text and re-enables save so the note can be posted again.
        Toast.makeText(this, acError, Toast.LENGTH_SHORT).show();
        findViewById(R.id.cmdsave).setEnabled(true);
    }
}
