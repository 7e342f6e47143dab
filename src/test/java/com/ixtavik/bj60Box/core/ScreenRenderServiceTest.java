/*
 * Drives the app's main screen and the cast service it starts under Robolectric. The tests check
 * the licence refusal from both cast modules, the notice when the trial ends, how broadcasts are
 * handled, and the trial rules in SharedPreferenceHelper. startApp builds MainActivity, takes the
 * ScreenRenderService request from the shadow application's queue and runs it, so each service
 * test goes through it first. waitFor polls with the main looper idled between checks, because
 * results arrive as tasks posted from background threads. Each service test destroys its service
 * at the end.
 */
package com.ixtavik.bj60Box.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.activity.MainActivity;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenRenderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onPastDueEvent only while this instance is registered on the default EventBus,
     * which pastDueNoticeOnceTheTrialEnds does before starting the app.
     */
    private final List<PastDueEvent> pastDue = new ArrayList<PastDueEvent>();

    @Subscribe
    public void onPastDueEvent(PastDueEvent event) {
        pastDue.add(event);
    }

    /** Starts the main screen, lets its licence popup open, then the cast service it asked for. */
    private ServiceController<ScreenRenderService> startApp(MainActivity[] main) throws Exception {
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Real time passes first so background work can post its tasks; idle then runs everything
        // queued on the main looper, including the popup the activity opens.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drains the queue of started-service intents; any other service found before
        // ScreenRenderService is consumed and never run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ScreenRenderService.class.getName())) {
                // create followed by startCommand with flags 0 and start id 1 performs the start
                // this intent asks for.
                return Robolectric.buildService(ScreenRenderService.class, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("ScreenRenderService was not started");
    }

    /**
     * Returns false after 100 tries of 100 ms, about 10 s, instead of throwing, so each caller
     * wraps it in assertTrue.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void serviceRunsBothModulesIntoTheLicenceRefusal() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ServiceController<ScreenRenderService> service = startApp(main);
        PopupWindow pop = ReflectionHelpers.getField(main[0], "mPop");
        TextView info = pop.getContentView().findViewById(R.id.tv_errorinfo);
        // The popup's error text must both start with "Dlna" and contain "-109" before the module
        // checks below run.
        assertTrue(waitFor(() -> info.getText().toString().contains("-109")
                && info.getText().toString().startsWith("Dlna")));
        assertTrue(CastManager.getMgr().getAirplayModule() != null);
        assertTrue(CastManager.getMgr().getDlnaMediaRenderModule() != null);
        assertFalse(CastManager.getMgr().isVerifyLicense);
        // MainActivity stored 4 screens: anything but "1" and "2" gives 3 extra channels.
        assertEquals(3, (int) ReflectionHelpers.getField(CastManager.getMgr(), "screen_count"));
        service.destroy();
    }

    @Test
    public void pastDueNoticeOnceTheTrialEnds() throws Exception {
        EventBus.getDefault().register(this);
        MainActivity[] main = new MainActivity[1];
        ServiceController<ScreenRenderService> service = startApp(main);
        // With the trial still running, a 1.5 s wait shows that no PastDueEvent arrives on its
        // own.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the trial runs", pastDue.isEmpty());

        // Ending the probation should make the service post a PastDueEvent and show a dialog whose
        // message is Member_end_to_buy_message.
        SharedPreferenceHelper.getInstance().StopProbation(app);
        assertTrue(waitFor(() -> !pastDue.isEmpty()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.Member_end_to_buy_message),
                shadowOf(dialog).getMessage().toString());
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void broadcastsReachTheMainScreen() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ServiceController<ScreenRenderService> service = startApp(main);
        // A connectivity broadcast must reach MainActivity, which logs "onEthernetChange" under
        // its own tag.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("onEthernetChange"))));

        // A supplicant state change carrying an authentication error should surface as the
        // failed_messages toast.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        assertTrue(waitFor(() -> app.getString(R.string.failed_messages).equals(ShadowToast.getTextOfLatestToast())));
        service.destroy();
    }

    @Test
    public void usableOnlyDuringTheTrialOrBeforeTheDeadline() {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
        // Before isFirstRun has been called, use is refused.
        assertFalse("no first run yet", helper.isCanUse(app));
        // The first call reports true and records the run, so the second reports false and use
        // becomes allowed.
        assertTrue(helper.isFirstRun(app));
        assertFalse(helper.isFirstRun(app));
        assertTrue(helper.isCanUse(app));
        helper.StopProbation(app);
        assertFalse(helper.isCanUse(app));
        // With probation already stopped, setting a deadline through BJCastParams still leaves use
        // refused.
        BJCastParams.getInstance().setDeadLine(app, "2020-01-01");
        assertFalse(helper.isCanUse(app));
    }
}
