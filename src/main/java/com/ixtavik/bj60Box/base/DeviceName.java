package com.ixtavik.bj60Box.base;

import android.content.Context;

import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** The box's name as the user set it, and a number that tells boxes on one network apart. */
public class DeviceName {
    private final Context context;

    public DeviceName(Context context) {
        this.context = context;
    }

    /** The stored name, or null. */
    public String getDeviceName() {
        return BJCastParams.getPreferences(context).getString("device_name", null);
    }

    public void setDeviceName(String name) {
        BJCastParams.getPreferences(context).edit().putString("device_name", name).apply();
    }

    /** The last byte of the box's IPv4 address, or 0 when it has none. */
    public int getNumber() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String ip = ni.isLoopback() ? null : DataUtil.getIP4NetworkInterface(ni);
                if (ip != null) {
                    return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
