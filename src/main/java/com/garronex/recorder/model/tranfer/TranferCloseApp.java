/*
 * Immutable holder of one boolean close flag, set once at construction.
 */
package com.garronex.recorder.model.tranfer;

public class TranferCloseApp {
    private final boolean close;

    public TranferCloseApp(boolean close) {
        this.close = close;
    }

    public boolean isClose() {
        return close;
    }
}
