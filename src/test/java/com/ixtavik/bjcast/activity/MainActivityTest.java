/*
 * Exercises MainActivity under Robolectric through EventBus events and key presses. The tests
 * check its licence popup, the settings launch, the exit warning, the device-name display,
 * orientation toggling, licence-failure toasts, the wallpaper and the cast-mode QR code. start
 * builds and sets up a fresh activity and keeps its controller, so each test ends by pausing,
 * stopping and destroying the screen it made. waitAndIdle lets real time pass before running
 * queued main-thread work, for results that background timers post.
 */
package com.ixtavik.bjcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavik.bj60Box.event.LicenseFailEvent;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bj60Box.event.VerifyLicenseSucessEvent;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.event.DisplayEvent;
import com.ixtavik.bjcast.event.PortraitEvent;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The last activity built by start; qrCodeShowsOnlyInCastMode replaces it with a second one
     * after destroying the first.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Sleeping first gives background threads time to post before idle runs their tasks on the
     * main looper.
     */
    private static void waitAndIdle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void licencePopupShowsMessagesAndClosesOnVerification() throws Exception {
        MainActivity activity = start();
        // After 800 ms the licence popup, read from the private mPop field, must be open.
        waitAndIdle(800);
        PopupWindow pop = ReflectionHelpers.getField(activity, "mPop");
        assertTrue(pop.isShowing());
        TextView info = pop.getContentView().findViewById(R.id.tv_errorinfo);

        EventBus.getDefault().post(new ToastEvent("Dlna failed: -109"));
        // Each assertion follows its post directly, so it relies on the subscriber having run
        // before post returns.
        assertEquals("Dlna failed: -109", info.getText().toString());
        // An empty message leaves the previous text in place.
        EventBus.getDefault().post(new ToastEvent(""));
        assertEquals("Dlna failed: -109", info.getText().toString());

        EventBus.getDefault().post(new VerifyLicenseSucessEvent());
        assertEquals(activity.getString(R.string.verify_license_success), info.getText().toString());
        // Within another 1.3 s of the success message, the popup closes by itself.
        waitAndIdle(1300);
        assertFalse(pop.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void keysOpenSettingsAndWarnBeforeExit() {
        MainActivity activity = start();
        // MENU starts SettingsActivity with the Settings table as its arg_table_key extra.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ContainerTable.Settings, intent.getSerializableExtra("arg_table_key"));

        // BACK does not leave at once; it shows the backTwice toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.backTwice), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void eventsChangeTheScreen() throws Exception {
        MainActivity activity = start();
        TextView name = activity.findViewById(R.id.tv_device);
        EventBus.getDefault().post(new DisplayEvent(true));
        assertEquals(BJCastParams.getInstance().getDeviceName(activity), name.getText().toString());
        // The default device name starts with "ROOM".
        assertTrue(name.getText().toString().startsWith("ROOM"));
        EventBus.getDefault().post(new DisplayEvent(false));
        assertEquals("", name.getText().toString());

        // Each PortraitEvent toggles the requested orientation: the first gives portrait, the
        // second landscape.
        EventBus.getDefault().post(new PortraitEvent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        EventBus.getDefault().post(new PortraitEvent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // With 2 as the first value the toast names Airplay; with 9 only the code is shown.
        EventBus.getDefault().post(new LicenseFailEvent(2, -107));
        assertEquals("Airplay license fail code = -107", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new LicenseFailEvent(9, -1));
        assertEquals("code = -1", ShadowToast.getTextOfLatestToast());

        // The wallpaper that the SDK reports replaces the bundled background, cropped to the view.
        File wallpaper = File.createTempFile("wallpaper", ".png");
        wallpaper.deleteOnExit();
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", wallpaper);
        activity.onWallPagerChange(wallpaper.toURI().toString());
        ImageView back = activity.findViewById(R.id.big_image);
        // Polls up to 50 times, 100 ms apart (about 5 s), until the drawable's width matches the
        // view's.
        for (int i = 0; i < 50 && back.getDrawable().getIntrinsicWidth() != back.getWidth(); i++) {
            waitAndIdle(100);
        }
        assertEquals(back.getWidth(), back.getDrawable().getIntrinsicWidth());
        controller.pause().stop().destroy();
    }

    @Test
    public void qrCodeShowsOnlyInCastMode() {
        ImageView qr = start().findViewById(R.id.iv_qr_code);
        assertNotNull(qr.getDrawable());
        controller.pause().stop().destroy();

        // The cast_mode value persists in the SDK preferences, so the second main screen is built
        // with mode 0 and shows no QR drawable.
        BJCastParams.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("cast_mode", 0).commit();
        qr = start().findViewById(R.id.iv_qr_code);
        assertNull(qr.getDrawable());
        controller.pause().stop().destroy();
    }
}
