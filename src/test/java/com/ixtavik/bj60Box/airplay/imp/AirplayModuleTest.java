/*
 * Drives the AirPlay module through CastManager once the base class has started the cast service
 * and DLNA has logged its init. Each test requests channels as one sender IP and then checks three
 * things: CastManager's lookups by channel id and by IP, the RenderActivity that a request starts,
 * and the lines logged under the bj_airplay tag. Work done on other threads is reached through
 * idle and waitFor. Tests share CastManager and the preferences, so each one kicks out the
 * channels it opens.
 */
package com.ixtavik.bj60Box.airplay.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.ixtavik.bj60Box.activity.RenderActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.CastServiceTestBase;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bjcast.R;
import com.ixtavik.cbox.module.AirplayModule;
import com.ixtavik.cbox.module.ComBuffer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The AirPlay side as the AirPlay library calls the module, with CastManager as the service prepares it. */
@RunWith(RobolectricTestRunner.class)
public class AirplayModuleTest extends CastServiceTestBase {
    private static final String LIBRARY = "bj_airplay";
    /**
     * Every request comes from this address, so queryfromIP and queryFullstatue are checked
     * against it.
     */
    private static final String SENDER_IP = "192.168.7.20";

    private MediaChannel request(MediaChannelInfo info) {
        AirplayModule module = CastManager.getMgr().getAirplayModule();
        // The module comes from CastManager, so requests take the same path as the library's
        // calls, with UserInfo marking an AirPlay caller named "phone".
        return module.reqMediaChannel(info, new UserInfo(UserInfo.CALL_DEVICE_AIRPLAY, "phone", SENDER_IP));
    }

    private ActivityController<RenderActivity> openedScreen() {
        // The screen is built from the intent that the request started, and reading that intent
        // uses it up, so each request gets at most one call here.
        return Robolectric.buildActivity(RenderActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void mirroringShowsUntilTheViewerClosesTheScreen() throws Exception {
        MediaChannel channel = request(new MediaChannelInfo(AirplayModuleImp.PLAY_TYPE_MIRROR));
        assertTrue(channel instanceof AirplayMirrorChannel);
        assertSame(channel, CastManager.getMgr().getChannelById(channel.getChannelId()));
        assertSame(channel, CastManager.getMgr().queryfromIP(SENDER_IP));
        ActivityController<RenderActivity> screen = openedScreen();
        // Marking screen 1 full makes queryFullstatue report 1 for the sender, so the later 0
        // shows that closing the screen cleared it.
        CastManager.getMgr().putFullScreen(1, channel);
        assertEquals(1, CastManager.getMgr().queryFullstatue(SENDER_IP));

        // Back on the screen kicks the channel out: the library is told, the activity finishes,
        // and both the id and IP lookups drop it.
        screen.get().onBackPressed();
        assertTrue(logged(LIBRARY, "kickOut"));
        assertTrue(screen.get().isFinishing());
        assertNull(CastManager.getMgr().getChannelById(channel.getChannelId()));
        assertNull(CastManager.getMgr().queryfromIP(SENDER_IP));
        assertEquals(0, CastManager.getMgr().queryFullstatue(SENDER_IP));
    }

    @Test
    public void musicPhotosAndVideoUrlsGetTheirChannels() throws Exception {
        MediaChannel music = request(new MediaChannelInfo(AirplayModuleImp.PLAY_TYPE_AUDIO));
        assertTrue(music instanceof AirplayAudioChannel);
        // Audio plays without a screen, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        CastManager.getMgr().kickout(music);
        assertNull(CastManager.getMgr().getChannelById(music.getChannelId()));

        MediaChannel photos = request(new MediaChannelInfo(AirplayModuleImp.PLAY_TYPE_PICTURE));
        ImageView view = openedScreen().get().findViewById(R.id.iv_picture);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16 by 9 PNG is encoded in memory and handed over as bytes, its length and offset 0.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        photos.showPicture(new ComBuffer(png.toByteArray(), png.size(), 0));
        // The picture is decoded off the main thread, so the test polls until a bitmap reaches the
        // view.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        CastManager.getMgr().kickout(photos);

        String url = "http://media.test/movie.mp4";
        // Registering 60000 ms of media for the URL lets the shadow player prepare it, and the
        // create listener captures that player for the state checks below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // An info built from a URL rather than a play type yields the URL playback channel.
        MediaChannel video = request(new MediaChannelInfo(url));
        assertTrue(video instanceof AirplayUrlPlayChannel);
        openedScreen();
        video.play();
        // idle runs the prepare and start that were posted to the main looper.
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        CastManager.getMgr().kickout(video);
        // Kicking out releases the player, which reaches END, and frees the screen for the next
        // request.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(CastManager.getMgr().isChannelAvailable());
    }

    /** screen_count is "1" until set: one channel at a time. */
    @Test
    public void aRequestWithNoFreeScreenIsRefusedAndTheListenerTold() throws Exception {
        MediaChannel first = request(new MediaChannelInfo(AirplayModuleImp.PLAY_TYPE_MIRROR));
        // The first channel holds the only screen, so a second request returns null.
        assertNull(request(new MediaChannelInfo("http://media.test/movie.mp4")));
        CastManager.getMgr().kickout(first);
        // The listener is called through a post to the main looper, so idle delivers the refusal,
        // and exactly one refusal is expected.
        idle();
        assertEquals(1, refusals.size());
        assertEquals(app.getString(R.string.no_free_screen), refusals.get(0));
    }

    @Test
    public void pinOnGivesTheLibraryAFourDigitPasswordAndPinOffAnEmptyOne() {
        CastManager.getMgr().setEnablePin(true);
        // Turning PIN on passes a four-digit password to the library, and turning it off passes an
        // empty one.
        assertTrue(logged(LIBRARY, "setPassword: '\\d{4}'"));
        CastManager.getMgr().setEnablePin(false);
        assertTrue(logged(LIBRARY, "setPassword: ''"));
    }

    @Test
    public void aRenameEventRenamesTheAirplayService() throws Exception {
        EventBus.getDefault().post(new RenameEvent("Den TV"));
        // The rename reaches the library after the EventBus post, not during it, so the test polls
        // for the log line.
        waitFor(() -> logged(LIBRARY, "rename: Den TV"));
    }
}
