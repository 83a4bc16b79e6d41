/*
 * Immutable payload holding a single remove flag, set in the constructor.
 */
package com.garronex.recorder.model.tranfer;

public class TranferRemovePopupNotifi {
    private final boolean remove;

    public TranferRemovePopupNotifi(boolean remove) {
        this.remove = remove;
    }

    public boolean isRemove() {
        return remove;
    }
}
