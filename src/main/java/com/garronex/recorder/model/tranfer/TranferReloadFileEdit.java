/*
 * Immutable payload with one reload flag, fixed once the object is constructed.
 */
package com.garronex.recorder.model.tranfer;

public class TranferReloadFileEdit {
    private final boolean reload;

    public TranferReloadFileEdit(boolean reload) {
        this.reload = reload;
    }

    public boolean isReload() {
        return reload;
    }
}
