/*
 * Immutable payload pairing an int status code with a pause flag. Both are fixed at construction
 * and neither is validated.
 */
package com.garronex.recorder.model.tranfer;

public class TranferStatusRecoder {
    private final int status;
    private final boolean pause;

    public TranferStatusRecoder(int status, boolean pause) {
        this.status = status;
        this.pause = pause;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPause() {
        return pause;
    }
}
