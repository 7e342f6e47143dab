package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class AirplayPicViewChannel extends MediaChannel {
    public AirplayPicViewChannel(MediaChannelInfo info) { super(info); }
    @Override public boolean open() { return false; }
    @Override public void close() { }
}
