package com.garronex.recorder.model.videoTrimmer.interfaces;

public interface OnHgLVideoListener {
    void onVideoPrepared();
}
