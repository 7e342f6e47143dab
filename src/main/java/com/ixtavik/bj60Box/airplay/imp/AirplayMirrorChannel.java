package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.activity.RenderActivity;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

/** Screen mirroring: the AirPlay library draws the sender's screen on the render screen's surface. */
public class AirplayMirrorChannel extends MediaChannel {

    public AirplayMirrorChannel(MediaChannelInfo info) {
        super(info);
    }

    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        RenderActivity.open(this);
        return true;
    }

    @Override
    public void close() {
        setState(MCState.MC_DEAD);
        setSurfaceHolder(null);
        RenderActivity.close(this);
    }
}
