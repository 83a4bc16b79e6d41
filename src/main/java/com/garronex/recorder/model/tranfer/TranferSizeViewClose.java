/*
 * Immutable payload carrying one int size, unchecked and fixed at construction.
 */
package com.garronex.recorder.model.tranfer;

public class TranferSizeViewClose {
    private final int size;

    public TranferSizeViewClose(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
