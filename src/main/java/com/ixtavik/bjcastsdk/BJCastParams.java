/*
 * Keeps the cast settings as strings in one private preferences file, with missing keys read as
 * "". Writes use apply, which writes to disk in the background while later reads of the same
 * preferences see the value at once. Several getters delegate instead of reading here: the cast
 * mode comes from SharedPreferenceHelper, the name from DeviceName, and the PIN from CastManager.
 * getDeviceCode reads through the context that BJCastSdk.startService keeps, so startService must
 * run before it.
 */
package com.ixtavik.bjcastsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;

/** The cast settings, kept in the preferences "device" (where CastManager reads screen_count). */
public class BJCastParams {
    public static final String PREFS = "device";

    private static BJCastParams instance = null;

    public static synchronized BJCastParams getInstance() {
        if (instance == null) {
            instance = new BJCastParams();
        }
        return instance;
    }

    public static SharedPreferences getPreferences(Context context) {
        // SharedPreferenceHelper and UtilTool use this same file, so their keys first_run,
        // probation_stopped, cast_mode and uuid share one namespace with the keys here.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void put(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private String get(Context context, String key) {
        // A missing key gives "" rather than null. For dead_line,
        // SharedPreferenceHelper.getDeadLine then fails to parse it and returns 0.
        return getPreferences(context).getString(key, "");
    }

    public void setScreenCount(Context context, int count) {
        // The count is stored as a string, for example 2 as "2", so it goes through the same
        // string put as the other keys.
        put(context, "screen_count", String.valueOf(count));
    }

    /** 1 discoverable, 0 not: the same stored mode as SharedPreferenceHelper.getAPPMode. */
    public int getCastMode(Context context) {
        return SharedPreferenceHelper.getInstance().getAPPMode(context);
    }

    public String getWallPagerUrl(Context context) {
        return get(context, "wallpager_url");
    }

    public boolean getQRcodeEnable(Context context) {
        // The QR code counts as enabled until the key is written.
        return getPreferences(context).getBoolean("qrcode_enable", true);
    }

    /** The name that the cast service uses: the stored one, else "ROOM" and the box's number. */
    public String getDeviceName(Context context) {
        DeviceName deviceName = new DeviceName(context);
        String name = deviceName.getDeviceName();
        // Only a null name falls back, so a stored name is returned as it is; with no stored name
        // and number 3 the result is "ROOM3".
        if (name != null) {
            return name;
        }
        return "ROOM" + deviceName.getNumber();
    }

    public String getDeviceCode() {
        // The context is null until BJCastSdk.startService has run, and before that this call
        // would throw.
        return get(BJCastSdk.getInstance().getContext(), "device_code");
    }

    public void setLicenseStatus(Context context, String status) {
        put(context, "license_status", status);
    }

    public String getDlnaKey(Context context) {
        return get(context, "dlna_key");
    }

    public void setDlnaKey(Context context, String key) {
        put(context, "dlna_key", key);
    }

    public String getAirPlayKey(Context context) {
        return get(context, "airplay_key");
    }

    public void setAirPlayKey(Context context, String key) {
        put(context, "airplay_key", key);
    }

    /** The licence deadline, yyyy-MM-dd. */
    public String getDeadLine(Context context) {
        // The result is "" when no deadline has been set.
        return get(context, "dead_line");
    }

    public void setDeadLine(Context context, String deadLine) {
        put(context, "dead_line", deadLine);
    }

    public void setMacAddress(Context context, String macAddress) {
        put(context, "mac_address", macAddress);
    }

    public boolean isEnablePin() {
        // The PIN state is not stored in these preferences; it is read live from CastManager, the
        // same source that SettingsActivity's switch writes.
        return CastManager.getMgr().isEnablePin();
    }

    public String getPinCode() {
        return CastManager.getMgr().getPincode();
    }
}
