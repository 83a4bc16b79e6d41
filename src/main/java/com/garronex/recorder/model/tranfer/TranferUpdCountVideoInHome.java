/*
 * Immutable payload pairing an int list-type code with one video path. Neither is validated, so
 * the path may be null.
 */
package com.garronex.recorder.model.tranfer;

public class TranferUpdCountVideoInHome {
    private final int typeListVideo;
    private final String videoPath;

    public TranferUpdCountVideoInHome(int typeListVideo, String videoPath) {
        this.typeListVideo = typeListVideo;
        this.videoPath = videoPath;
    }

    public int getTypeListVideo() {
        return typeListVideo;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
