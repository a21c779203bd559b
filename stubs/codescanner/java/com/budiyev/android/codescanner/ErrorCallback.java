// Stand-in for the camera QR-scanner library com.budiyev.android.codescanner, written for this
// project.
package com.budiyev.android.codescanner;

public interface ErrorCallback {

    void onError(Throwable thrown);
}
