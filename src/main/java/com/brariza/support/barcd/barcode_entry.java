/*
 * Collects a typed serial and returns it exactly as the barcode screens do, so the caller handles
 * typed and scanned input through one result path.
 */
package com.brariza.support.barcd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.brariza.support.puapp.R;
import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Typed entry of a box's serial: OK returns the text as TFBARCODE with CommonStatusCodes.SUCCESS.
 */
public class barcode_entry extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_entry);
        findViewById(R.id.cmdok).setOnClickListener(v -> {
            EditText oEdtBarcode = findViewById(R.id.edtbarcode);
            Intent oData = new Intent();
            // The text is returned as typed, even when it is empty; ConfirmSerial trims it before
            // looking it up.
            oData.putExtra("TFBARCODE", oEdtBarcode.getText().toString());
            setResult(CommonStatusCodes.SUCCESS, oData);
            finish();
        });
    }
}
