/*
 * Callback reporting an image save's success along with the file name.
 */
package com.garronex.recorder.base.base_interface;

public interface SaveImageSuccess {
    void success(boolean isSuccess, String fileName);
}
