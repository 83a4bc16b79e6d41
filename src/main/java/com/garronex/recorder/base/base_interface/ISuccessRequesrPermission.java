/*
 * Callback reporting whether a permission request succeeded, together with its request code.
 */
package com.garronex.recorder.base.base_interface;

public interface ISuccessRequesrPermission {
    void onSuccsee(boolean success, int requestCode);
}
