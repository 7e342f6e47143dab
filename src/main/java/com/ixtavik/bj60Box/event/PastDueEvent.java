package com.ixtavik.bj60Box.event;

/** probation: true when the trial has ended, false when the membership has. */
public class PastDueEvent {
    public boolean probation;

    public PastDueEvent(boolean probation) {
        this.probation = probation;
    }
}
