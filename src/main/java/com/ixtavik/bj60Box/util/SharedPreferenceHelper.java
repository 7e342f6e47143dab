package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavik.bjcastsdk.BJCastParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The trial and licence state. The trial runs PROBATION_DAYS from the first run unless it is
 * stopped; after that the box may be used only until the stored licence deadline.
 */
public class SharedPreferenceHelper {
    public static final int PROBATION_DAYS = 7;
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static SharedPreferenceHelper instance = null;

    public static synchronized SharedPreferenceHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceHelper();
        }
        return instance;
    }

    /** Records the first run, the start of the trial; true only on that run. */
    public boolean isFirstRun(Context context) {
        SharedPreferences prefs = BJCastParams.getPreferences(context);
        if (prefs.contains("first_run")) {
            return false;
        }
        prefs.edit().putLong("first_run", System.currentTimeMillis()).apply();
        return true;
    }

    public void StopProbation(Context context) {
        BJCastParams.getPreferences(context).edit().putBoolean("probation_stopped", true).apply();
    }

    /** 1 discoverable, 0 not; 1 until set. */
    public int getAPPMode(Context context) {
        return BJCastParams.getPreferences(context).getInt("cast_mode", 1);
    }

    /** The end of the trial in ms, or 0 when it never started or was stopped. */
    public long getProbationEnd(Context context) {
        SharedPreferences prefs = BJCastParams.getPreferences(context);
        if (!prefs.contains("first_run") || prefs.getBoolean("probation_stopped", false)) {
            return 0;
        }
        return prefs.getLong("first_run", 0) + PROBATION_DAYS * DAY_MS;
    }

    /** The stored licence deadline in ms, or 0 when there is none. */
    public long getDeadLine(Context context) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .parse(BJCastParams.getInstance().getDeadLine(context)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public boolean isCanUse(Context context) {
        long now = System.currentTimeMillis();
        return now < getProbationEnd(context) || now < getDeadLine(context);
    }
}
