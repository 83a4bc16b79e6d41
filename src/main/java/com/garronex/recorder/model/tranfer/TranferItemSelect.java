/*
 * Immutable pair of an IReloadFileDelete callback and an int position, passed together so a
 * receiver can hand the position back through the callback. Neither value is checked.
 */
package com.garronex.recorder.model.tranfer;

import com.garronex.recorder.base.base_interface.IReloadFileDelete;

public class TranferItemSelect {
    private final IReloadFileDelete reloadFileDelete;
    private final int position;

    public TranferItemSelect(IReloadFileDelete reloadFileDelete, int position) {
        this.reloadFileDelete = reloadFileDelete;
        this.position = position;
    }

    public IReloadFileDelete getReloadFileDelete() {
        return reloadFileDelete;
    }

    public int getPosition() {
        return position;
    }
}
