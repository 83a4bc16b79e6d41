/*
 * Callback with no arguments, asking a listener to refresh its list.
 */
package com.garronex.recorder.base.base_interface;

public interface OnUpdateList {
    void update();
}
