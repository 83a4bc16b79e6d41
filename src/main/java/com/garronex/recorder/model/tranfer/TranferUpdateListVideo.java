/*
 * Immutable holder of a location code, an update-type code and a list of video paths. The list is
 * stored by reference, not copied, so later edits by the sender show through the getter.
 */
package com.garronex.recorder.model.tranfer;

import java.util.ArrayList;

public class TranferUpdateListVideo {
    private final int location;
    private final int typeUpdate;
    private final ArrayList<String> lstPathVideo;

    public TranferUpdateListVideo(int location, int typeUpdate, ArrayList<String> lstPathVideo) {
        this.location = location;
        this.typeUpdate = typeUpdate;
        this.lstPathVideo = lstPathVideo;
    }

    public int getLocation() {
        return location;
    }

    public int getTypeUpdate() {
        return typeUpdate;
    }

    public ArrayList<String> getLstPathVideo() {
        return lstPathVideo;
    }
}
