package com.ixtavik.bj60Box.log;

/** The box's log, the same as com.ixtavik.cbox.util.Log. */
public class DLog extends com.ixtavik.cbox.util.Log {
}
