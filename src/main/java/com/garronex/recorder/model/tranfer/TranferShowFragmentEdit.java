/*
 * Immutable payload holding one show flag, assigned only in the constructor.
 */
package com.garronex.recorder.model.tranfer;

public class TranferShowFragmentEdit {
    private final boolean show;

    public TranferShowFragmentEdit(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
