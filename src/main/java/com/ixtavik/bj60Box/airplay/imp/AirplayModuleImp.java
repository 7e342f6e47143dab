package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.ModuleImpItf;
import com.ixtavik.cbox.module.UserInfo;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class AirplayModuleImp extends ModuleImpItf {
    @Override public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) { return null; }
    @Override public void relMediaChannel(MediaChannel channel) { }
}
