package com.ixtavik.bjcast.event;

/** Shows (true) or clears (false) the device name on the main screen. */
public class DisplayEvent {
    private boolean show;

    public DisplayEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
