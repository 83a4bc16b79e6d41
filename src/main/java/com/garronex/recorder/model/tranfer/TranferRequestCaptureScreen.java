/*
 * Immutable bundle of a capture Intent, a request code and an IResnpondCapture callback. The
 * callback's arguments match an activity result: success flag, result code and returned data.
 */
package com.garronex.recorder.model.tranfer;

import android.content.Intent;
import com.garronex.recorder.base.base_interface.IResnpondCapture;

public class TranferRequestCaptureScreen {
    private final Intent captureIntent;
    private final int requestCode;
    private final IResnpondCapture callback;

    public TranferRequestCaptureScreen(Intent captureIntent, int requestCode, IResnpondCapture callback) {
        this.captureIntent = captureIntent;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public Intent getCaptureIntent() {
        return captureIntent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public IResnpondCapture getCallback() {
        return callback;
    }
}
