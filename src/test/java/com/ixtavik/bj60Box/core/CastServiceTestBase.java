package com.ixtavik.bj60Box.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastSdk;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the cast service as the app does (BJCastSdk.startService), waits until its thread has
 * prepared AirPlay and DLNA (both refused by the licence stand-ins, the modules kept), and keeps
 * what the listener is told of refused channels.
 */
public abstract class CastServiceTestBase {
    protected Application app;
    protected final List<String> refusals = new ArrayList<String>();

    @Before
    public void startCastService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BJCastSdk.getInstance().setListener((BJCastListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BJCastListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCreateChannelFailed")) {
                        refusals.add((String) args[0]);
                    }
                    return null;
                }));
        BJCastSdk.getInstance().startService(app);
        Robolectric.buildService(ScreenRenderService.class, shadowOf(app).getNextStartedService()).create();
        waitFor(() -> logged("bjdlna_mediarender", "nativeInit"));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a line logged under the tag (a native stand-in's) holds the regex. */
    protected static boolean logged(String tag, String regex) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (Pattern.compile(regex).matcher(item.msg).find()) {
                return true;
            }
        }
        return false;
    }

    /** Waits for work on other threads (timers, Glide, EventBus), running what they post. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
