/*
 * Immutable payload holding one start flag, fixed when the object is built.
 */
package com.garronex.recorder.model.tranfer;

public class TranferStartRecoder {
    private final boolean start;

    public TranferStartRecoder(boolean start) {
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }
}
