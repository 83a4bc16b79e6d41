/*
 * Callback taking one int position; TranferItemSelect carries one alongside a position.
 */
package com.garronex.recorder.base.base_interface;

public interface IReloadFileDelete {
    void reload(int position);
}
