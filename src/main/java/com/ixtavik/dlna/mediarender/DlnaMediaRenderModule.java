/*
 * A process-wide singleton that owns one DlnaMediaRenderEgine. init must run first: it gives the
 * engine its context, registers the engine as the DlnaBJReflection action listener and starts the
 * native device from the properties. Channel owners report play, pause, stop, transition,
 * kick-out, position and duration through the event methods, which forward to the engine. fini
 * shuts the native side down.
 */
package com.ixtavik.dlna.mediarender;

import android.content.Context;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.Module;

import java.util.Properties;

public class DlnaMediaRenderModule extends Module {
    public static final String TAG = "DlnaMediaRenderModule";

    /**
     * initDevice reads only name and uuid in Java; nativeInit receives every key in the same
     * Properties.
     */
    public static final String PARA_NAME_DEVICE_NAME = "name";
    public static final String PARA_NAME_DEVICE_UUID = "uuid";
    public static final String PARA_NAME_SECRETKEY = "secretkey";
    public static final String PARA_NAME_MANUFACTURER = "manufacturer";
    public static final String PARA_NAME_MANUFACTURERURL = "manufacturerurl";
    public static final String PARA_NAME_MODELNAME = "model_name";
    public static final String PARA_NAME_MODELURL = "model_url";
    public static final String PARA_NAME_MODELDESCRIPTION = "modeldescription";

    private DlnaMediaRenderEgine mediaRender;
    private static volatile DlnaMediaRenderModule instance = null;

    private DlnaMediaRenderModule() {
        mediaRender = new DlnaMediaRenderEgine(this);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even when the first
     * calls race.
     */
    public static DlnaMediaRenderModule getInstance() {
        if (null == instance) {
            synchronized (DlnaMediaRenderModule.class) {
                if (null == instance)
                    instance = new DlnaMediaRenderModule();
            }
        }

        return instance;
    }

    public void fini() {
        mediaRender.nativeFini();
    }

    // 初始化DLNA媒体终端引擎
    public int init(Context context, Properties para) {
        mediaRender.setContext(context);
        DlnaBJReflection.setActionInvokeListener(mediaRender);
        return mediaRender.initDevice(para);
    }

    /**
     * The engine drops events for any channel other than the one it holds.
     */
    public void sendDurationEvent(MediaChannel channel, int duration) {
        mediaRender.onChannelDuration(channel, duration);
    }

    public void setKickOutEvent(MediaChannel channel) {
        mediaRender.onChannelKickedOut(channel);
    }

    public void setPauseStateEvent(MediaChannel channel) {
        mediaRender.onChannelPaused(channel);
    }

    public void setPlayStateEvent(MediaChannel channel) {
        mediaRender.onChannelPlaying(channel);
    }

    public void setPositionEvent(MediaChannel channel, int pos) {
        mediaRender.onChannelPosition(channel, pos);
    }

    public void setStopStateEvent(MediaChannel channel) {
        mediaRender.onChannelStopped(channel);
    }

    public void setTranstionEvent(MediaChannel channel) {
        mediaRender.onChannelTransitioning(channel);
    }

    @Override
    public int getModuleType() {
        return 0;
    }

    @Override
    public String getModuleTypeName() {
        return getClass().getSimpleName();
    }

    /**
     * Forwards directly to nativeUpdateProp.
     */
    public void updateProp(String prop, String value) {
        mediaRender.setProperty(prop, value);
    }
}
