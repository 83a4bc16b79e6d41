/*
 * Immutable payload with a single enable flag, chosen at construction time.
 */
package com.garronex.recorder.model.tranfer;

public class TranferShowWidget {
    private final boolean enable;

    public TranferShowWidget(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
