package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavik.bjcastsdk.BJCastParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

public class UtilTool {
    /** The settings file in assets, key=value lines. */
    public static final String SETTINGS_FILE = "config.properties";

    private static UtilTool instance = null;

    public static synchronized UtilTool getInstance() {
        if (instance == null) {
            instance = new UtilTool();
        }
        return instance;
    }

    /** A value of the settings file, or null when it has no such key. */
    public static String getAssetsValue(Context context, String key) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return settings.getProperty(key);
    }

    /** A 32-hex-digit id, made once and kept. */
    public String get32UUID(Context context) {
        SharedPreferences prefs = BJCastParams.getPreferences(context);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
