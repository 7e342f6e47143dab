/*
 * An event carrying a new device name, fixed when it is made.
 */
package com.ixtavik.bj60Box.event;

public class RenameEvent {
    private String name;

    public RenameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
