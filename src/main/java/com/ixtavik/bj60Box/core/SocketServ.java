package com.ixtavik.bj60Box.core;

import android.content.Context;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class SocketServ {
    public SocketServ(Context context) { }
    public void startCastPinMode() { }
    public void toRegistToWs() { }
    public void cancelCastPinMode() { }
    public boolean isStarted() { return false; }
}
