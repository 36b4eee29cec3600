package com.brariza.support.barcd;

import android.os.Bundle;
import android.view.View;

import com.brariza.support.puapp.R;

/**
 * Reads a box's barcode like QrcodeCaptureActivity; its button returns TFBARCODE "M" to ask for
 * typing the serial instead.
 */
public class BarcodeCaptureActivity extends QrcodeCaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View oManual = findViewById(R.id.cmdmanual);
        oManual.setVisibility(View.VISIBLE);
        oManual.setOnClickListener(v -> returnBarcode("M"));
    }
}
