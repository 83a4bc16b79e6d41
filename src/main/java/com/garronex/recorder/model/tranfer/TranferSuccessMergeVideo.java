/*
 * Immutable result payload: a success flag, a file path and a type code, with the two constants
 * naming codes 1 and 2. The constructor does not limit the code to those two values.
 */
package com.garronex.recorder.model.tranfer;

public class TranferSuccessMergeVideo {
    public static final int TYPE_MERGE = 1;
    public static final int TYPE_MERGE_RECODER = 2;

    private final boolean success;
    private final String pathFile;
    private final int typeTranfer;

    public TranferSuccessMergeVideo(boolean success, String pathFile, int typeTranfer) {
        this.success = success;
        this.pathFile = pathFile;
        this.typeTranfer = typeTranfer;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPathFile() {
        return pathFile;
    }

    public int getTypeTranfer() {
        return typeTranfer;
    }
}
