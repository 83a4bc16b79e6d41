/*
 * Immutable payload pairing an int type code with a resume flag, both set once in the constructor.
 */
package com.garronex.recorder.model.tranfer;

public class TranferStopRecoder {
    private final int type;
    private final boolean resume;

    public TranferStopRecoder(int type, boolean resume) {
        this.type = type;
        this.resume = resume;
    }

    public int getType() {
        return type;
    }

    public boolean isResume() {
        return resume;
    }
}
