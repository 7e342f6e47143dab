package com.ixtavik.bjcastsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.ScreenRenderService;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.util.ViewHelper;
import com.blankj.utilcode.util.Utils;

import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The app's entry to the cast side: starts the cast service and hands what happens there to the
 * app's listener, on the main thread.
 */
public class BJCastSdk {
    private static BJCastSdk instance = null;

    private BJCastListener listener;
    private Context context;
    private final ViewHelper viewHelper = new ViewHelper();

    public static synchronized BJCastSdk getInstance() {
        if (instance == null) {
            instance = new BJCastSdk();
        }
        return instance;
    }

    private BJCastSdk() {
        EventBus.getDefault().register(this);
    }

    public void setListener(BJCastListener listener) {
        this.listener = listener;
    }

    /** The application context, kept by startService. */
    public Context getContext() {
        return context;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    public void startService(Context context) {
        this.context = context.getApplicationContext();
        // utilcode's own start-up provider is not merged into this manifest: start it here, on
        // the main thread, before the cast service logs through LogUtils from its worker thread.
        Utils.init((Application) this.context);
        context.startService(new Intent(context, ScreenRenderService.class));
    }

    public void refreshPin() {
        CastManager.getMgr().refreshPin();
        notifyListener(BJCastListener::onRefreshPin);
    }

    /** Calls the listener, if one is set, on the main thread. */
    public void notifyListener(final Consumer<BJCastListener> call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BJCastListener l = listener;
                if (l != null) {
                    call.accept(l);
                }
            }
        });
    }

    @Subscribe
    public void onRefreshPinEvent(RefreshPinEvent event) {
        notifyListener(BJCastListener::onRefreshPin);
    }

    @Subscribe
    public void onRenameEvent(RenameEvent event) {
        notifyListener(BJCastListener::onRename);
    }
}
