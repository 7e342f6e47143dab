package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.activity.RenderActivity;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

/** Music: the AirPlay library plays it; the channel shows nothing. */
public class AirplayAudioChannel extends MediaChannel {

    public AirplayAudioChannel(MediaChannelInfo info) {
        super(info);
    }

    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        return true;
    }

    /** With no screen, the channel's screen counts as closed (flag 0x2) once it is freed. */
    @Override
    public void close() {
        setState(MCState.MC_DEAD);
        RenderActivity.close(this);
    }
}
