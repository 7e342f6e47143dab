/*
 * Runs MainActivity under Robolectric against a local CastServerStandIn WebSocket server and
 * checks the registrations the app sends to it. startServer binds the server to the port of
 * conf.server.url and hooks it so each opened link bumps a counter and each text message is
 * queued. nextRegistration parses the next queued message as JSON. waitFor polls a UI condition
 * while draining the main looper. Each test must call startServer before building the activity,
 * and the server field must be set before the @After step runs.
 */
package com.ixtavik.bjcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.castserver.CastServerStandIn;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocketServTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every text message the server receives, in arrival order, across all servers this test
     * starts.
     */
    private final BlockingQueue<String> registrations = new LinkedBlockingQueue<>();
    /**
     * Count of links opened across restarts, since startServer never resets it.
     */
    private final AtomicInteger links = new AtomicInteger();
    private CastServerStandIn server;

    /**
     * startServer replaces the field on each call, so only the latest server is stopped here. That
     * frees the port for the next test.
     */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
    }

    @Test
    public void boxRegistersWhileTheServerIsUpAndTheBannerShowsWhenItStops() throws Exception {
        startServer();
        // The server is already listening, so the link the activity opens during setup finds it.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View banner = activity.findViewById(R.id.ll_network_disable);

        JSONObject registration = nextRegistration();
        assertEquals(BJCastParams.getInstance().getDeviceName(app), registration.getString("deviceName"));
        assertEquals(UtilTool.getInstance().get32UUID(app), registration.getString("uuid"));

        server.stop();
        // The app learns of the closed link asynchronously, so the banner is polled rather than
        // checked once.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);

        // The network comes back: the box links again and registers anew.
        startServer();
        // The relink is triggered by hand instead of waiting for any retry by the app.
        activity.socketServ.toRegistToWs();
        assertEquals(UtilTool.getInstance().get32UUID(app),
                nextRegistration().getString("uuid"));
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void withPinOnTheRegistrationCarriesItAndIsSentAgainOnTheSameLinkUntilCancelled() throws Exception {
        // The PIN is enabled before setup so that the very first registration carries it.
        CastManager.getMgr().setEnablePin(true);
        startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String pin = CastManager.getMgr().getPincode();
        assertEquals(pin, nextRegistration().getString("pinCode"));

        controller.get().socketServ.toRegistToWs();
        assertEquals(pin, nextRegistration().getString("pinCode"));
        // Both registrations came over one link: a second toRegistToWs reuses the open link rather
        // than opening another.
        assertEquals(1, links.get());

        controller.destroy();
        // Destroying the activity must close its link, seen as the server's connection set
        // emptying.
        waitFor(() -> server.getConnections().isEmpty());
    }

    private void startServer() throws InterruptedException {
        final CountDownLatch up = new CountDownLatch(1);
        // Only the explicit port of the URI is used. URI.getPort returns -1 when the URI gives
        // none.
        int port = URI.create(UtilTool.getAssetsValue(app, "conf.server.url")).getPort();
        server = new CastServerStandIn(port) {
            @Override
            public void onStart() {
                // The super calls keep the server's logging; the overrides only add the latch, the
                // counter and the queue.
                super.onStart();
                up.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                super.onOpen(conn, handshake);
                links.incrementAndGet();
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                super.onMessage(conn, message);
                registrations.add(message);
            }
        };
        server.start();
        // Fails the test if the server has not reported listening within 5 seconds.
        assertTrue(up.await(5, TimeUnit.SECONDS));
    }

    private JSONObject nextRegistration() throws Exception {
        // poll returns null after 5 seconds with nothing queued, and the assertion below then
        // fails with that message.
        String message = registrations.poll(5, TimeUnit.SECONDS);
        assertNotNull("no registration reached the server", message);
        return new JSONObject(message);
    }

    /**
     * The condition is checked up to 50 times, 100 ms apart, so about 5 seconds in all. Each round
     * idles the main looper so that UI work posted from other threads runs. The final assert fails
     * if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
