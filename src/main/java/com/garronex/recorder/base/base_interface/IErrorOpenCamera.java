/*
 * Callback receiving a readable message when the camera fails to open or preview.
 */
package com.garronex.recorder.base.base_interface;

public interface IErrorOpenCamera {
    void isError(String errorMessage);
}
