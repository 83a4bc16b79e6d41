/*
 * Immutable payload with a single close flag, fixed when the object is built.
 */
package com.garronex.recorder.model.tranfer;

public class TranferCloseViewCamera {
    private final boolean close;

    public TranferCloseViewCamera(boolean close) {
        this.close = close;
    }

    public boolean isClose() {
        return close;
    }
}
