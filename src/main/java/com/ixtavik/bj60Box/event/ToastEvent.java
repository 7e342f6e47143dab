/*
 * An event carrying one message text in its public field.
 */
package com.ixtavik.bj60Box.event;

public class ToastEvent {
    public String info;

    public ToastEvent(String info) {
        this.info = info;
    }
}
