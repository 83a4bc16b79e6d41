/*
 * Immutable payload holding one boolean error flag, fixed at construction time.
 */
package com.garronex.recorder.model.tranfer;

public class TranferErrorCamera {
    private final boolean error;

    public TranferErrorCamera(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
