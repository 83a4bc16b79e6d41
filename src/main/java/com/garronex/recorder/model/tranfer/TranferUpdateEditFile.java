/*
 * Instances are empty; only the type itself reaches a receiver.
 */
package com.garronex.recorder.model.tranfer;

public class TranferUpdateEditFile {
    public TranferUpdateEditFile(boolean update) {
    }
}
