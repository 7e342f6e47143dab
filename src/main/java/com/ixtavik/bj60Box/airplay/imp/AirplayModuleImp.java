package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.dlna.DlnaModuleImp;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.ModuleImpItf;
import com.ixtavik.cbox.module.UserInfo;

/**
 * Answers the AirPlay library, which asks for a channel per session, with the channel of the
 * session's play type, kept in CastManager's registry and mapped to its sender.
 */
public class AirplayModuleImp extends ModuleImpItf {
    /** A video URL, as MediaChannelInfo(String) gives it (7 when it names an mp3). */
    public static final int PLAY_TYPE_URL = 0;
    public static final int PLAY_TYPE_MIRROR = 1;
    public static final int PLAY_TYPE_AUDIO = 2;
    public static final int PLAY_TYPE_PICTURE = 3;

    /** Null, and the listener told why, when no screen is free. */
    @Override
    public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) {
        if (!DlnaModuleImp.isChannelAvailable()) {
            return null;
        }
        CastManager mgr = CastManager.getMgr();
        MediaChannel channel;
        switch (channelInfo.getChannelPlayType()) {
            case PLAY_TYPE_MIRROR:
                channel = new AirplayMirrorChannel(channelInfo);
                break;
            case PLAY_TYPE_AUDIO:
                channel = new AirplayAudioChannel(channelInfo);
                break;
            case PLAY_TYPE_PICTURE:
                channel = new AirplayPicViewChannel(channelInfo);
                break;
            default: // PLAY_TYPE_URL, or 7 when the URL names an mp3
                channel = new AirplayUrlPlayChannel(channelInfo);
                break;
        }
        mgr.registerChannel(channel);
        mgr.putChannel(channel, userInfo);
        channel.open();
        return channel;
    }

    @Override
    public void relMediaChannel(MediaChannel channel) {
        channel.close();
        // While the channel is registered, removeChannel can still find its full-screen entry.
        CastManager.getMgr().removeChannel(channel.getChannelId());
        CastManager.getMgr().updateChannelFlag(channel.getChannelId(), 0x8);
    }
}
