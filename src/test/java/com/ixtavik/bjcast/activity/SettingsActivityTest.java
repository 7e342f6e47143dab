/*
 * Opens SettingsActivity from a real main screen, as MENU would, and checks what its rows do. The
 * rows rename the device, toggle the name display and the orientation on the main screen, and
 * enable a PIN; the cast service runs for the rows that reach the cast modules. Effects from other
 * threads are found in ShadowLog by exact message and polled by waitForLog. The main screen is
 * kept in fields so its views can be checked after clicks in the settings screen.
 */
package com.ixtavik.bjcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.ScreenRenderService;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Kept so tests can pause and resume the main screen and see it refresh.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    /** Opens the settings as MENU on the main screen does. */
    private SettingsActivity openSettings() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The MENU intent carries the table extra that titles the settings screen "Settings".
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    private static void waitForLog(String tag, String msg) throws InterruptedException {
        // Up to 100 checks 50 ms apart (about 5 s); on failure the assertion names the tag and the
        // message.
        for (int i = 0; i < 100 && !logged(tag, msg); i++) Thread.sleep(50);
        assertTrue(tag + ": " + msg, logged(tag, msg));
    }

    @Test
    public void eachRowReachesItsHandler() throws Exception {
        SettingsActivity settings = openSettings();
        Intent service;
        // Skips started-service intents until the ScreenRenderService one; only create runs, with
        // no start command.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ScreenRenderService.class.getName()));
        Robolectric.buildService(ScreenRenderService.class, service).create();
        // Waits up to 5 s for the airplay module, which the rename and PIN rows reach.
        for (int i = 0; i < 100 && CastManager.getMgr().getAirplayModule() == null; i++) Thread.sleep(50);
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.tv_table)).getText().toString());

        ((EditText) settings.findViewById(R.id.et_device_name)).setText(" Living room ");
        // The spaces around the name are trimmed before it is stored in DeviceName and
        // BJCastParams and sent to the airplay module.
        settings.findViewById(R.id.btn_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Living room", new DeviceName(settings).getDeviceName());
        assertEquals("Living room", BJCastParams.getInstance().getDeviceName(settings));
        waitForLog("bj_airplay", "rename: Living room");
        assertTrue(logged("MainActivity", "onRenameEvent"));

        TextView shownName = (TextView) main.findViewById(R.id.tv_device);
        // The name display starts off, so the first click shows the new name and the second clears
        // it.
        settings.findViewById(R.id.sw_display).performClick();
        assertEquals("Living room", shownName.getText().toString());
        settings.findViewById(R.id.sw_display).performClick();
        assertEquals("", shownName.getText().toString());

        settings.findViewById(R.id.btn_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        settings.findViewById(R.id.btn_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        // Enabling the PIN creates a four-digit code, which the airplay module receives as its
        // password.
        settings.findViewById(R.id.sw_pin).performClick();
        assertTrue(CastManager.getMgr().isEnablePin());
        String pin = CastManager.getMgr().getPincode();
        assertTrue(pin, pin.matches("\\d{4}"));
        waitForLog("bj_airplay", "setPassword: '" + pin + "'");
    }

    @Test
    public void aShownNameIsRefreshedWhenTheMainScreenResumes() {
        SettingsActivity settings = openSettings();
        TextView shownName = (TextView) main.findViewById(R.id.tv_device);
        settings.findViewById(R.id.sw_display).performClick();
        ((EditText) settings.findViewById(R.id.et_device_name)).setText("Studio 4");
        settings.findViewById(R.id.btn_rename).performClick();
        // When the rename happens with the display on, the main screen shows the new name after
        // resume; turning the display off and resuming shows an empty name.
        mainScreen.pause().resume();
        assertEquals("Studio 4", shownName.getText().toString());

        settings.findViewById(R.id.sw_display).performClick();
        mainScreen.pause().resume();
        assertEquals("", shownName.getText().toString());
    }

    @Test
    public void anEmptyNameChangesNothing() {
        SettingsActivity settings = openSettings();
        ((EditText) settings.findViewById(R.id.et_device_name)).setText("  ");
        // A name of spaces only is refused with a toast, nothing is stored, and no rename event
        // reaches the main screen.
        settings.findViewById(R.id.btn_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.settings_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(new DeviceName(settings).getDeviceName());
        assertTrue(!logged("MainActivity", "onRenameEvent"));
    }
}
