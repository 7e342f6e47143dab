package com.ixtavik.bj60Box.dlna;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.DlnaVideoChannelEvent;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.ModuleImpItf;
import com.ixtavik.cbox.module.UserInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Answers the DLNA engine's channel requests with DlnaMediaChannels, kept in CastManager's
 * registry.
 */
public class DlnaModuleImp extends ModuleImpItf {

    /** Whether a screen is free for one more channel; if not, the listener is told why. */
    public static boolean isChannelAvailable() {
        if (CastManager.getMgr().isChannelAvailable()) {
            return true;
        }
        final String reason = BJCastSdk.getInstance().getContext().getString(R.string.no_free_screen);
        BJCastSdk.getInstance().notifyListener(l -> l.onCreateChannelFailed(reason));
        return false;
    }

    /** Null, and the listener told why, when no screen is free. */
    @Override
    public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) {
        if (!isChannelAvailable()) {
            return null;
        }
        CastManager mgr = CastManager.getMgr();
        DlnaMediaChannel channel = new DlnaMediaChannel(channelInfo);
        mgr.registerChannel(channel);
        if (channelInfo.getChannelPlayType() == DlnaMediaChannel.PLAY_TYPE_VIDEO) {
            EventBus.getDefault().post(new DlnaVideoChannelEvent(userInfo, channel));
        }
        channel.open();
        return channel;
    }

    @Override
    public void relMediaChannel(MediaChannel channel) {
        ((DlnaMediaChannel) channel).release();
        // While the channel is registered, removeChannel can still find its full-screen entry.
        CastManager.getMgr().removeChannel(channel.getChannelId());
        CastManager.getMgr().updateChannelFlag(channel.getChannelId(), 0x8);
    }
}
