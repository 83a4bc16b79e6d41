/*
 * Four callbacks for a trim run: start, resulting Uri, cancellation and an error message.
 */
package com.garronex.recorder.model.videoTrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
