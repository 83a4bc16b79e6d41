/*
 * Immutable payload with a location code, a show flag, a count and a list of videos. The count is
 * stored separately and is never checked against the list size, and the list is kept by reference.
 */
package com.garronex.recorder.model.tranfer;

import java.util.ArrayList;

public class TranferVideoSelect {
    private final int location;
    private final boolean show;
    private final int count;
    private final ArrayList<String> lstVideo;

    public TranferVideoSelect(int location, boolean show, int count, ArrayList<String> lstVideo) {
        this.location = location;
        this.show = show;
        this.count = count;
        this.lstVideo = lstVideo;
    }

    public int getLocation() {
        return location;
    }

    public boolean isShow() {
        return show;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<String> getLstVideo() {
        return lstVideo;
    }
}
