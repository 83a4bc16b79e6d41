/*
 * Holds no fields; receivers can only react to its type.
 */
package com.garronex.recorder.model.tranfer;

public class TranferStopForeground {
    public TranferStopForeground(boolean stop) {
    }
}
