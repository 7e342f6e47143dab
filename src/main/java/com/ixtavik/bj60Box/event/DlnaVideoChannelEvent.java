/*
 * Posted on EventBus when the DLNA module opens a video channel; it carries the sender and the
 * channel.
 */
package com.ixtavik.bj60Box.event;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.UserInfo;

public class DlnaVideoChannelEvent {
    public UserInfo userInfo;
    public MediaChannel mediaChannel;

    public DlnaVideoChannelEvent(UserInfo userInfo, MediaChannel mediaChannel) {
        this.userInfo = userInfo;
        this.mediaChannel = mediaChannel;
    }
}
