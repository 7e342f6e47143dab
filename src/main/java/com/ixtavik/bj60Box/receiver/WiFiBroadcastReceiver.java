/*
 * Watches supplicant state changes and tells the listener when one carries an authentication
 * error; other actions and states are ignored.
 */
package com.ixtavik.bj60Box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastSdk;

/** A Wi-Fi authentication error (a wrong password) goes to the listener. */
public class WiFiBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing error extra defaults to 0, which is not ERROR_AUTHENTICATING, so ordinary
        // state changes pass by.
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
            BJCastSdk.getInstance().notifyListener(BJCastListener::onWifiConnectError);
        }
    }
}
