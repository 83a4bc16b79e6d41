/*
 * Immutable payload carrying one message string, stored as given, possibly null.
 */
package com.garronex.recorder.model.tranfer;

public class TranferErrorRecoder {
    private final String message;

    public TranferErrorRecoder(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
