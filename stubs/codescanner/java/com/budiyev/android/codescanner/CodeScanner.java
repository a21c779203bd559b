// Stand-in for the camera QR-scanner library com.budiyev.android.codescanner, written for this
// project. It has no camera: a run or a test hands in a scanned text with decode(String).
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.StandardCharsets;

public final class CodeScanner {

    private DecodeCallback mDecodeCallback;
    private ErrorCallback mErrorCallback;
    private boolean mPreviewActive;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        mDecodeCallback = decodeCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
    }

    public void startPreview() {
        mPreviewActive = true;
    }

    public void stopPreview() {
        mPreviewActive = false;
    }

    public void releaseResources() {
        mPreviewActive = false;
    }

    /**
     * Hands in a QR code's text as the camera would. While the preview runs, the decode callback
     * gets a Result for it; returns whether it was delivered.
     */
    public boolean decode(String text) {
        if (!mPreviewActive || mDecodeCallback == null) {
            return false;
        }
        mDecodeCallback.onDecoded(new Result(text, text.getBytes(StandardCharsets.UTF_8), null,
                BarcodeFormat.QR_CODE));
        return true;
    }
}
