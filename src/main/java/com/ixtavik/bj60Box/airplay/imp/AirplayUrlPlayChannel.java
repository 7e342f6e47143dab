package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.dlna.DlnaMediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

/**
 * A video URL that the sender hands over, played with the DLNA channel's player on the render
 * screen. The DLNA engine drops the player's reports, since it does not hold this channel.
 */
public class AirplayUrlPlayChannel extends DlnaMediaChannel {

    public AirplayUrlPlayChannel(MediaChannelInfo info) {
        super(info);
    }

    /** Freed through the AirPlay module, not through the DLNA engine. */
    @Override
    public void close() {
        release();
    }
}
