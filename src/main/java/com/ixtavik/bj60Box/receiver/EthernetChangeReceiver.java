package com.ixtavik.bj60Box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastSdk;

/** A connectivity change goes to the listener, which checks the network again. */
public class EthernetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BJCastSdk.getInstance().notifyListener(BJCastListener::onEthernetChange);
    }
}
