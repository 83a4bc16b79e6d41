/*
 * Immutable payload pairing a reload flag with an int media type code. The meaning of the code is
 * left to sender and receiver.
 */
package com.garronex.recorder.model.tranfer;

public class TranferReloadFile {
    private final boolean reload;
    private final int typeMedia;

    public TranferReloadFile(boolean reload, int typeMedia) {
        this.reload = reload;
        this.typeMedia = typeMedia;
    }

    public boolean isReload() {
        return reload;
    }

    public int getTypeMedia() {
        return typeMedia;
    }
}
