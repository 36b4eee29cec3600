/*
 * Drives a capture screen the way a real camera would: it fires the preview surface's callbacks so
 * the screen starts its preview, taps the preview so reading starts, then draws the requested code
 * in black on a white NV21 frame and hands that frame to the camera's preview callback. The screen
 * decodes it and finishes with the result.
 */
package com.brariza.support.barcd;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brariza.support.puapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/**
 * Test helper: brings up a capture screen's preview, taps it and shows its camera a 640x480 NV21
 * frame holding the given code.
 */
public final class CameraFrames {

    public static void show(QrcodeCaptureActivity oCapture, BarcodeFormat oFormat, String cText) throws Exception {
        SurfaceView oPreview = oCapture.findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder oHolder = shadowOf(oPreview).getFakeSurfaceHolder();
        // Every callback registered on the fake holder gets surfaceCreated, which lets the capture
        // screen attach and start its preview.
        for (SurfaceHolder.Callback oCallback : oHolder.getCallbacks()) {
            oCallback.surfaceCreated(oHolder);
        }
        oPreview.performClick();

        // The code is rendered at 400x300 pixels, small enough to fit inside the 640x480 frame.
        BitMatrix oCode = new MultiFormatWriter().encode(cText, oFormat, 400, 300);
        // An NV21 frame is 640*480 luminance bytes plus half that again for colour, 460800 bytes
        // in all.
        byte[] aFrame = new byte[640 * 480 * 3 / 2];
        // 255 is white in the luminance plane; the colour bytes are filled too but are never read
        // by the decoder.
        Arrays.fill(aFrame, (byte) 255);
        for (int y = 0; y < oCode.getHeight(); y++) {
            for (int x = 0; x < oCode.getWidth(); x++) {
                // The offsets centre the code: (640-400)/2 = 120 across and (480-300)/2 = 90 down.
                // A dark pixel at (x, y) is written to index (y+90)*640 + x+120.
                if (oCode.get(x, y)) aFrame[(y + 90) * 640 + x + 120] = 0;
            }
        }
        // oCamera is package-private, which is why this helper lives in the same package as the
        // capture screen.
        shadowOf(oCapture.oCamera).invokePreviewCallback(aFrame);
    }
}
