/*
 * Callback for a capture request: success flag, result code and returned data Intent.
 */
package com.garronex.recorder.base.base_interface;

import android.content.Intent;

public interface IResnpondCapture {
    void onRespontCapture(boolean isSucces, int resultCode, Intent data);
}
