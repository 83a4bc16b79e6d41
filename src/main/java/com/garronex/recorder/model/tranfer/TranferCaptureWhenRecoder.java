/*
 * Empty marker class: instances carry no data, only their type.
 */
package com.garronex.recorder.model.tranfer;

public class TranferCaptureWhenRecoder {
}
