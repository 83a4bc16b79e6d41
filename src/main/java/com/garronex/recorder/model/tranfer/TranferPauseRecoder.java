/*
 * Instances hold no fields, so a receiver can act only on the type.
 */
package com.garronex.recorder.model.tranfer;

public class TranferPauseRecoder {
    public TranferPauseRecoder(boolean pause) {
    }
}
