package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.activity.RenderActivity;
import com.ixtavik.cbox.module.ComBuffer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

import java.util.Arrays;

/** Photos: each photo arrives as an image's bytes and shows on the render screen. */
public class AirplayPicViewChannel extends MediaChannel {

    public AirplayPicViewChannel(MediaChannelInfo info) {
        super(info);
    }

    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        RenderActivity.open(this);
        return true;
    }

    /** The bytes are copied: the library may reuse its buffer. */
    @Override
    public void showPicture(ComBuffer data) {
        RenderActivity.showPicture(this, Arrays.copyOf(data.getBuffer(), data.getLen()));
    }

    @Override
    public void close() {
        setState(MCState.MC_DEAD);
        setSurfaceHolder(null);
        RenderActivity.close(this);
    }
}
