/*
 * Callback with a single no-argument method for a prepared-video notification.
 */
package com.garronex.recorder.model.videoTrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
