/*
 * Immutable payload carrying one removeView flag, set when the object is created.
 */
package com.garronex.recorder.model.tranfer;

public class TranferShowDialogPermisstion {
    private final boolean removeView;

    public TranferShowDialogPermisstion(boolean removeView) {
        this.removeView = removeView;
    }

    public boolean isRemoveView() {
        return removeView;
    }
}
