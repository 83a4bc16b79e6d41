/*
 * Immutable payload carrying a single time value as a string.
 */
package com.garronex.recorder.model.tranfer;

public class TranferRecordTime {
    private final String time;

    public TranferRecordTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
