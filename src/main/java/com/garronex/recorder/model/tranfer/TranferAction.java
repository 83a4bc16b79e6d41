/*
 * Event payload carrying one public, mutable string action value.
 */
package com.garronex.recorder.model.tranfer;

public class TranferAction {
    public String actionValue;

    public TranferAction(String actionValue) {
        this.actionValue = actionValue;
    }
}
