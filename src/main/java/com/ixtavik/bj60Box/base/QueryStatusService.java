/*
 * A background thread that, on each pass, reads the licence deadline and trial end from stored
 * settings and picks a state from them. It then pushes that state, with the days left and the
 * settings' deadline text, to the listener through BJCastSdk. Start it once and interrupt it to
 * stop.
 */
package com.ixtavik.bj60Box.base;

import android.content.Context;

import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;

/**
 * Until interrupted, about once a minute tells the listener the active state: 1 with the days
 * left while the licence deadline lies ahead, 0 while the trial runs, -1 when both are over.
 */
public class QueryStatusService extends Thread {
    private static final long PERIOD_MS = 60 * 1000;
    private final Context context;

    public QueryStatusService(Context context) {
        super("QueryStatusService");
        this.context = context;
    }

    @Override
    public void run() {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
        while (!isInterrupted()) {
            long now = System.currentTimeMillis();
            long deadLine = helper.getDeadLine(context);
            long probationEnd = helper.getProbationEnd(context);
            final int state;
            final long left;
            // The deadline is checked first, so a live licence wins even while the trial still
            // runs.
            if (deadLine > now) {
                state = 1;
                left = deadLine - now;
            } else if (probationEnd > now) {
                state = 0;
                left = probationEnd - now;
            } else {
                state = -1;
                left = 0;
            }
            // Rounds up to whole days: 1.5 days left gives 2, one millisecond gives 1, and state
            // -1 (left 0) gives 0.
            final int remain = (int) ((left + SharedPreferenceHelper.DAY_MS - 1) / SharedPreferenceHelper.DAY_MS);
            final String expireDate = BJCastParams.getInstance().getDeadLine(context);
            BJCastSdk.getInstance().notifyListener(l -> l.onActiveState(expireDate, state, remain));
            try {
                sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
