package com.ixtavik.bjcast.event;

/** Flips the main screen between portrait and landscape. */
public class PortraitEvent {
}
