/*
 * Runs a NanoHTTPD server from onCreate to onDestroy. Each request for "/" gets a page built fresh
 * from BJCastParams, so a new name or PIN shows on the next load. Every other path goes to
 * NanoHTTPD's own serve.
 */
package com.ixtavik.bjcast.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves, on port 8080 while it runs, the page behind the main screen's QR code: the box's name
 * and, when PIN is on, its PIN code.
 */
public class HTTPService extends Service {
    private static final String TAG = HTTPService.class.getSimpleName();
    public static final int PORT = 8080;

    private NanoHTTPD server;

    @Override
    public void onCreate() {
        super.onCreate();
        server = new NanoHTTPD(PORT) {
            @Override
            public Response serve(IHTTPSession session) {
                if (!"/".equals(session.getUri())) {
                    // Only the exact root path is answered here, and a path such as "/index.html"
                    // falls through to the default.
                    return super.serve(session);
                }
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, page());
            }
        };
        try {
            server.start();
        } catch (IOException e) {
            // A failed start, for example when the port is taken, is only logged, and the service
            // keeps running with nothing served.
            DLog.e(TAG, "cannot serve port " + PORT + ": " + e);
        }
    }

    private String page() {
        BJCastParams params = BJCastParams.getInstance();
        // The name is user-set and goes into the title, the heading and the formatted string, so
        // it is escaped once here before all three uses.
        String name = TextUtils.htmlEncode(params.getDeviceName(this));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>" + getString(R.string.http_cast, name) + "</p>";
        if (params.isEnablePin()) {
            html += "<p>" + getString(R.string.http_pin, params.getPinCode()) + "</p>";
        }
        return html + "</body></html>";
    }

    @Override
    public void onDestroy() {
        // Stopping here releases the port, so a later onCreate can bind it again.
        server.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
