/*
 * Callback with the all-deleted flag, the requested count and the deleted paths.
 */
package com.garronex.recorder.base.base_interface;

import java.util.ArrayList;

public interface DeleteMediaSuccess {
    void deleteSuccess(boolean isSuccess, int count, ArrayList<String> pathDeletes);
}
