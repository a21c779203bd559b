// Stand-in for the camera QR-scanner library com.budiyev.android.codescanner, written for this
// project.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {

    void onDecoded(Result result);
}
