/*
 * Immutable bundle for a permission request: a request code, the permission names and a callback
 * for the outcome. The list is stored by reference, not copied, so changes the sender makes later
 * are visible to the receiver.
 */
package com.garronex.recorder.model.tranfer;

import com.garronex.recorder.base.base_interface.ISuccessRequesrPermission;
import java.util.ArrayList;

public class TranferPermissiontoActivity {
    private final int requestCode;
    private final ArrayList<String> permissions;
    private final ISuccessRequesrPermission callback;

    public TranferPermissiontoActivity(int requestCode, ArrayList<String> permissions, ISuccessRequesrPermission callback) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.callback = callback;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public ISuccessRequesrPermission getCallback() {
        return callback;
    }
}
