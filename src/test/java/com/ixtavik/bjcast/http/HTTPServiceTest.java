/*
 * Starts MainActivity, picks the HTTPService intent out of the services it started, and creates
 * that service under Robolectric. It then fetches the page over real HTTP on port 8080 of the
 * loopback address. The test checks that the device name is HTML-escaped and that a PIN line
 * appears only once PINs are enabled. It also checks that the port refuses connections after the
 * service is destroyed.
 */
package com.ixtavik.bjcast.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bjcast.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class HTTPServiceTest {

    /**
     * Any status other than 200 fails the test. The \A delimiter matches only at the start of
     * input, so next() returns the whole body as one token.
     */
    private static String get() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void servesTheBoxPageWhileRunning() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The angle brackets must come back escaped, as Kitchen &lt;TV&gt;.
        new DeviceName(app).setDeviceName("Kitchen <TV>");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent;
        // The activity may start other services first, so started intents are skipped until one
        // names HTTPService.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(HTTPService.class.getName()));
        ServiceController<HTTPService> service = Robolectric.buildService(HTTPService.class, intent).create();
        try {
            String page = get();
            assertTrue(page, page.contains("<h1>Kitchen &lt;TV&gt;</h1>"));
            assertFalse(page, page.contains("PIN"));

            CastManager.getMgr().setEnablePin(true);
            // The PIN shows up without restarting the service, so the page reflects the current
            // setting on each request.
            assertTrue(get().contains("PIN code: " + CastManager.getMgr().getPincode()));
        } finally {
            // In finally, so the port is released even when an assertion fails.
            service.destroy();
        }
        // Only a refused connection passes; any other IOException propagates and fails the test.
        try {
            get();
            fail("still serving after onDestroy");
        } catch (ConnectException expected) {
        }
    }
}
