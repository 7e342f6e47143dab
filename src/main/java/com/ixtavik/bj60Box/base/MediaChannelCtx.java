package com.ixtavik.bj60Box.base;

import com.ixtavik.cbox.module.MediaChannel;

/**
 * A registered channel and its flags: 0x2 once its screen has closed, 0x8 once the module has
 * released it. CastManager drops the channel when both are set.
 */
public class MediaChannelCtx {
    private final MediaChannel channel;
    private int channelMask = 0;

    public MediaChannelCtx(MediaChannel channel) {
        this.channel = channel;
    }

    public MediaChannel getChannel() {
        return channel;
    }

    public int getChannelMask() {
        return channelMask;
    }

    public void setChannelMask(int channelMask) {
        this.channelMask = channelMask;
    }
}
