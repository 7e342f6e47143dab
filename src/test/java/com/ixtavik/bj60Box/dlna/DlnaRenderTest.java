/*
 * Feeds actions to DlnaBJReflection.onActionInvoke and checks the results on the shadow players,
 * the RenderActivity and the CastManager channel table. The actions cover media, seeking, volume,
 * mute, stop and "exit_all". Each MediaPlayer made during a test is kept in players, so
 * players.get(0) is the player for the first media sent. The renderer's reports are matched in the
 * log under GENA with the inherited logged helper; idle, waitFor, app and refusals are inherited
 * from CastServiceTestBase as well. timerState watches the engine's timer thread, so one test can
 * hold the engine's lock while the stop task waits on it. The last test reads times and DIDL-Lite
 * metadata directly through MediaUtil and MediaItemParser.
 */
package com.ixtavik.bj60Box.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.ixtavik.bj60Box.activity.RenderActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.CastServiceTestBase;
import com.ixtavik.bjcast.R;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.dlna.mediarender.DlnaBJReflection;
import com.ixtavik.dlna.mediarender.DlnaMediaItem;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;
import com.ixtavik.dlna.mediarender.MediaItemParser;
import com.ixtavik.dlna.mediarender.MediaUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The DLNA renderer as a controller drives it: actions arrive as the native library sends them. */
@RunWith(RobolectricTestRunner.class)
public class DlnaRenderTest extends CastServiceTestBase {
    /**
     * Log tag under which the renderer's reports appear, such as "type=2 value1=PLAYING"; the type
     * numbers are matched only as literal text.
     */
    private static final String GENA = "bjdlna_mediarender";
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void watchPlayers() {
        // Set before each test so that every player the renderer creates lands in players, in
        // order of creation.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void videoPlaysOnTheRenderScreenAndTheControllerDrivesIt() throws Exception {
        String url = "http://media.test/clip.mp4";
        // Registers a length of 60000 ms for the URL so the shadow player can take it as a data
        // source; the duration report below shows it as "0:01:00", one minute.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The first action carries the URL and DIDL metadata with a videoItem class. The second,
        // with "1", starts playing and requests RenderActivity, which the test then builds from
        // that intent.
        DlnaBJReflection.onActionInvoke(0x100, url, didl("object.item.videoItem.movie", url));
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        ActivityController<RenderActivity> screen = Robolectric.buildActivity(RenderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(State.STARTED, player.getState());
        assertTrue(logged(GENA, "type=2 value1=PLAYING"));
        assertTrue(logged(GENA, "type=0 value1=0:01:00 value2=duration"));
        // Moving the main looper clock by 2 s makes the position report read "0:00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logged(GENA, "type=1 value1=0:00:02"));
        // The channel is looked up now, while it still exists, so its id can be checked after the
        // stop.
        MediaChannel channel = CastManager.getMgr().queryfromIP("0.0.0.0");

        DlnaBJReflection.onActionInvoke(0x103, "", "");
        assertEquals(State.PAUSED, player.getState());
        // The seek target is a relative time with a fraction, yet the position checked afterwards
        // is 30000 ms.
        DlnaBJReflection.onActionInvoke(0x104, "00:00:30.500", "REL_TIME");
        idle();
        assertEquals(30000, players.get(0).getCurrentPosition());
        // A volume of "40" becomes a left volume of 0.4, that is 40 / 100. Muting with "1" drops
        // it to 0, and "0" brings back the 0.4 set before.
        DlnaBJReflection.onActionInvoke(0x105, "40", "");
        assertEquals(0.4f, player.getLeftVolume(), 0.001f);
        DlnaBJReflection.onActionInvoke(0x106, "1", "");
        assertEquals(0f, player.getLeftVolume(), 0.001f);
        DlnaBJReflection.onActionInvoke(0x106, "0", "");
        assertEquals(0.4f, player.getLeftVolume(), 0.001f);

        // For video the stop first only pauses. The player reaches END, and the channel is dropped
        // by id and by address, once the render screen finishes.
        DlnaBJReflection.onActionInvoke(0x101, "", "");
        assertEquals(State.PAUSED, player.getState());
        waitFor(() -> screen.get().isFinishing());
        assertEquals(State.END, player.getState());
        assertNull(CastManager.getMgr().getChannelById(channel.getChannelId()));
        assertNull(CastManager.getMgr().queryfromIP("0.0.0.0"));
    }

    @Test
    public void musicPlaysWithoutAScreenAndStopReleasesItAtOnce() throws Exception {
        String url = "http://media.test/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // With the audioItem class no screen is started, and the stop releases the player at once,
        // leaving the channel table free.
        DlnaBJReflection.onActionInvoke(0x100, url, didl("object.item.audioItem.musicTrack", url));
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        DlnaBJReflection.onActionInvoke(0x101, "", "");
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertTrue(CastManager.getMgr().isChannelAvailable());
        DlnaBJReflection.onActionInvoke(0x106, "1", ""); // mute with no channel held does nothing
    }

    /** Without metadata the URL's extension tells a picture; "exit_all" then releases it. */
    @Test
    public void picturesShowOnTheRenderScreenUntilExitAll() throws Exception {
        // The 10 x 10 picture gives a square bitmap, which later tells it apart from the 20 x 10
        // one.
        DlnaBJReflection.onActionInvoke(0x100, picture(10, 10), "");
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        ActivityController<RenderActivity> screen = Robolectric.buildActivity(RenderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ImageView view = screen.get().findViewById(R.id.iv_picture);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap first = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(first.getWidth(), first.getHeight());

        // A second picture while the screen is open reuses that screen instead of starting a new
        // activity; showsWidePicture waits for the 20 x 10 bitmap to replace the square one.
        DlnaBJReflection.onActionInvoke(0x100, picture(20, 10), "");
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        assertNull(shadowOf(app).getNextStartedActivity());
        waitFor(() -> showsWidePicture(view));
        DlnaBJReflection.onActionInvoke(0x102, "1", ""); // a Play with no new URI keeps the picture
        assertFalse(screen.get().isFinishing());

        // "exit_all" sent in place of a URI finishes the render screen and frees the channel.
        DlnaBJReflection.onActionInvoke(0x100, "exit_all", "");
        idle();
        assertTrue(screen.get().isFinishing());
        assertTrue(CastManager.getMgr().isChannelAvailable());
    }

    @Test
    public void aPictureAfterBackOpensTheRenderScreenAgain() throws Exception {
        DlnaBJReflection.onActionInvoke(0x100, picture(10, 10), "");
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        RenderActivity first = Robolectric.buildActivity(RenderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Back on the render screen finishes it and reports STOPPED, so the next picture must
        // start a fresh RenderActivity rather than reuse the finished one.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertTrue(logged(GENA, "type=2 value1=STOPPED"));

        DlnaBJReflection.onActionInvoke(0x100, picture(20, 10), "");
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        ImageView view = Robolectric.buildActivity(RenderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.iv_picture);
        waitFor(() -> showsWidePicture(view));
    }

    /** A Play while the 2 s stop timer waits for the engine keeps the picture; a later Stop still works. */
    @Test
    public void aPlayWhileTheStopTimerWaitsKeepsThePicture() throws Exception {
        DlnaBJReflection.onActionInvoke(0x100, picture(10, 10), "");
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        RenderActivity screen = Robolectric.buildActivity(RenderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        DlnaBJReflection.onActionInvoke(0x101, "", "");
        // The timer's stop task needs this object's monitor, so holding it here stalls that task.
        Object engine = ReflectionHelpers.getField(DlnaMediaRenderModule.getInstance(), "mediaRender");
        // Java monitors are reentrant, so the actions sent inside this block from the same thread
        // can still take this lock while the timer thread stays blocked.
        synchronized (engine) {
            // Only a block inside onImageStopTimeout counts as BLOCKED, so the Play below arrives
            // exactly while the stop task is waiting.
            waitFor(() -> timerState() == Thread.State.BLOCKED);
            DlnaBJReflection.onActionInvoke(0x100, picture(20, 10), "");
            DlnaBJReflection.onActionInvoke(0x102, "1", "");
        }
        // Leaving the block lets the stop task run. The wait ends once the timer thread is waiting
        // again or has ended, so the screen check sees the task's outcome.
        waitFor(() -> timerState() != Thread.State.BLOCKED && timerState() != Thread.State.RUNNABLE);
        assertFalse(screen.isFinishing());
        // A further stop, with no Play after it, still closes the screen.
        DlnaBJReflection.onActionInvoke(0x101, "", "");
        waitFor(screen::isFinishing);
    }

    @Test
    public void playWithNoFreeScreenIsRefusedAndTheListenerTold() throws Exception {
        // A registered video channel takes the screen, so the next Play finds none free and is
        // refused.
        MediaChannel busy = new DlnaMediaChannel(new MediaChannelInfo(DlnaMediaChannel.PLAY_TYPE_VIDEO));
        CastManager.getMgr().registerChannel(busy);
        DlnaBJReflection.onActionInvoke(0x100, "http://media.test/other.mp4", "");
        DlnaBJReflection.onActionInvoke(0x102, "1", "");
        idle();
        // Unregistered before the asserts, so a failing assert cannot leave the busy channel in
        // the CastManager.
        CastManager.getMgr().unregisterChannel(busy);
        assertEquals(1, refusals.size());
        assertEquals(app.getString(R.string.no_free_screen), refusals.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged(GENA, "type=2 value1=STOPPED"));
    }

    @Test
    public void timesAndDidlLiteMetadataAreRead() {
        // parseTime skips everything up to "=": "00:01:30" is 90 s, or 90000 ms, and a ".500"
        // fraction adds 500 ms.
        assertEquals(90000, MediaUtil.parseTime("REL_TIME=00:01:30"));
        assertEquals(90500, MediaUtil.parseTime("=00:01:30.500"));
        // 3665999 ms is 3665 s once the 999 ms are dropped, which is 1 h, 1 min and 5 s, written
        // with no leading zero on the hours.
        assertEquals("1:01:05", MediaUtil.toTimeString(3665999));

        DlnaMediaItem item = MediaItemParser.parse("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"12\" parentID=\"3\" restricted=\"1\"><dc:title>Blue Hour</dc:title>"
                + "<dc:creator>The Lamps</dc:creator><upnp:album>Evenings</upnp:album>"
                + "<upnp:albumArtURI>http://media.test/cover.jpg</upnp:albumArtURI>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\" duration=\"0:03:10.000\">http://media.test/blue.mp3</res>"
                + "<res protocolInfo=\"http-get:*:audio/flac:*\">http://media.test/blue.flac</res></item></DIDL-Lite>");
        assertEquals("Blue Hour", item.getTitle());
        assertEquals("The Lamps", item.getArtist());
        assertEquals("Evenings", item.getAlbum());
        assertEquals("http://media.test/cover.jpg", item.getAlbumIconUri());
        // With two res elements, the item's URI is the first one, the mp3.
        assertEquals("http://media.test/blue.mp3", item.getUri());
        assertTrue(MediaUtil.isMusicItem(item));
        assertFalse(MediaUtil.isVideoItem(item) || MediaUtil.isImageItem(item));
        // Input that is not DIDL-Lite XML gives null.
        assertNull(MediaItemParser.parse("NOT_IMPLEMENTED"));
    }

    /**
     * Minimal DIDL-Lite with one item of the given upnp class and a single res element holding the
     * URL.
     */
    private static String didl(String upnpClass, String url) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>Clip</dc:title><upnp:class>" + upnpClass + "</upnp:class><res>" + url + "</res></item></DIDL-Lite>";
    }

    /**
     * The state of the engine's timer thread, null once it has ended; a block elsewhere than in the
     * stop task (on the timer's own queue) counts as running.
     */
    private static Thread.State timerState() {
        // Finds the timer by thread name; the first thread named "MediaRender_Check" is the one
        // reported.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MediaRender_Check")) {
                Thread.State state = thread.getState();
                StackTraceElement[] stack = thread.getStackTrace();
                // stack[0] is the innermost frame, so a thread blocked on the lock inside
                // onImageStopTimeout shows that method there.
                boolean inStopTask = stack.length > 0 && stack[0].getMethodName().equals("onImageStopTimeout");
                return state != Thread.State.BLOCKED || inStopTask ? state : Thread.State.RUNNABLE;
            }
        }
        return null;
    }

    /**
     * True only once a bitmap wider than it is tall is shown, such as the 20 x 10 test picture.
     */
    private static boolean showsWidePicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight();
    }

    /** The file URL of a width x height PNG. */
    private static String picture(int width, int height) throws Exception {
        // A temp file with a .png suffix, removed when the JVM exits; only the image's width and
        // height matter to the tests.
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // The file: URI keeps the .png extension that the renderer reads.
        return file.toURI().toString();
    }
}
