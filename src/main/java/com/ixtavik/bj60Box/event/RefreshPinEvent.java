/*
 * An event with no fields; its type alone is the message.
 */
package com.ixtavik.bj60Box.event;

public class RefreshPinEvent {
}
