/*
 * Opens the camera while the screen is in the foreground, shows its preview on the surface view
 * and tries each preview frame as a barcode or QR code with ZXing, then hands the decoded text
 * back to the caller. onResume opens and configures the camera and registers the frame callback.
 * surfaceCreated attaches the preview and starts it. onPreviewFrame decodes only once lReading is
 * set, and onPause releases the camera. oCamera is the state all of these share. If no camera can
 * be opened, or the preview cannot be attached, the screen finishes with CommonStatusCodes.ERROR
 * and no data.
 */
package com.brariza.support.barcd;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brariza.support.puapp.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Reads a code from the camera's preview frames and returns its text as TFBARCODE with
 * CommonStatusCodes.SUCCESS. Extras: TFAUTOFOCUS, TFUSEFLASH, and TFAUTOSCAN (read the first code
 * at once; otherwise reading starts when the preview is tapped).
 */
public class QrcodeCaptureActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader serves every frame; onPreviewFrame resets it after each attempt, whether or not
     * that attempt succeeded.
     */
    private final MultiFormatReader oReader = new MultiFormatReader();
    /**
     * Package-private so the test helper CameraFrames can push frames into it. It is set in
     * onResume, is null after onPause, and stays null when no camera could be opened.
     */
    Camera oCamera;
    /**
     * Set from the camera's parameters in onResume; it tells onPreviewFrame how to read the raw
     * frame bytes.
     */
    private Camera.Size oFrameSize;
    private boolean lReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // With TFAUTOSCAN the first decodable frame is returned at once; without it, frames are
        // ignored until the preview is tapped.
        lReading = getIntent().getBooleanExtra("TFAUTOSCAN", false);

        SurfaceView oPreview = findViewById(R.id.preview);
        oPreview.getHolder().addCallback(this);
        // A tap only ever turns reading on; nothing in this class turns it off again.
        oPreview.setOnClickListener(v -> lReading = true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws when the camera is in use or unavailable, and returns null when the
        // device has no back-facing camera; both cases end up as null here.
        try {
            oCamera = Camera.open();
        } catch (RuntimeException re) {
            oCamera = null;
        }
        if (oCamera == null) {
            setResult(CommonStatusCodes.ERROR);
            finish();
            return;
        }

        Camera.Parameters oParams = oCamera.getParameters();
        // Each mode is set only when the device lists it, because setting an unsupported mode
        // would make setParameters fail.
        if (getIntent().getBooleanExtra("TFAUTOFOCUS", false)
                && isSupported(oParams.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            oParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (getIntent().getBooleanExtra("TFUSEFLASH", false)
                && isSupported(oParams.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH)) {
            oParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        oCamera.setParameters(oParams);
        // Read after setParameters so the frame size matches what the camera will actually
        // deliver.
        oFrameSize = oParams.getPreviewSize();
        oCamera.setPreviewCallback(this);
    }

    /**
     * getSupportedFlashModes can return null on devices without a flash, so a null list counts as
     * "not supported".
     */
    private static boolean isSupported(List<String> aModes, String cMode) {
        return aModes != null && aModes.contains(cMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (oCamera != null) {
            // The callback is cleared before release so that no frame is delivered for a camera
            // that has already been released.
            oCamera.setPreviewCallback(null);
            oCamera.release();
            oCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can appear after onResume has already failed to open a camera and called
        // finish.
        if (oCamera == null) return;
        try {
            oCamera.setPreviewDisplay(holder);
            oCamera.startPreview();
        } catch (IOException ioe) {
            setResult(CommonStatusCodes.ERROR);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (oCamera != null) oCamera.stopPreview();
    }

    /**
     * Decodes an NV21 frame from its luminance plane.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // isFinishing stops a second frame from sending another result after returnBarcode has
        // already called finish.
        if (!lReading || isFinishing()) return;
        // In an NV21 frame the first width*height bytes are the luminance plane; for example,
        // 640x480 gives 307200 such bytes out of 460800. This source reads only that plane,
        // uncropped and not mirrored.
        PlanarYUVLuminanceSource oSource = new PlanarYUVLuminanceSource(data, oFrameSize.width,
                oFrameSize.height, 0, 0, oFrameSize.width, oFrameSize.height, false);
        try {
            Result oResult = oReader.decode(new BinaryBitmap(new HybridBinarizer(oSource)));
            returnBarcode(oResult.getText());
        } catch (ReaderException re) {
            // No code in this frame: wait for the next one.
        } finally {
            // reset clears the reader's state between frames, including after a successful decode.
            oReader.reset();
        }
    }

    /**
     * Protected so BarcodeCaptureActivity can return its own value through the same result path.
     */
    protected void returnBarcode(String cBarcode) {
        Intent oData = new Intent();
        oData.putExtra("TFBARCODE", cBarcode);
        setResult(CommonStatusCodes.SUCCESS, oData);
        finish();
    }
}
