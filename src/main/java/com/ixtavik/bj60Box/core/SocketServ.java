package com.ixtavik.bj60Box.core;

import android.content.Context;

import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The box's WebSocket link to the cast server named by conf.server.url in the settings file. Once
 * the link is open the box registers: its device name, its uuid and, when PIN is on, its PIN code.
 * The link opening and closing reach the listener's onWebSocketOnCon and onWebSocketDisCon.
 */
public class SocketServ {
    private static final String TAG = SocketServ.class.getSimpleName();

    private final Context context;
    private WebSocketClient client;
    private boolean started = false;

    public SocketServ(Context context) {
        this.context = context;
    }

    /** Connects, unless already started. */
    public void startCastPinMode() {
        if (!started) {
            started = true;
            connect();
        }
    }

    /** Sends the registration again on an open link, or connects again. */
    public void toRegistToWs() {
        if (client != null && client.isOpen()) {
            client.send(registration());
        } else {
            connect();
        }
    }

    public void cancelCastPinMode() {
        started = false;
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public boolean isStarted() {
        return started;
    }

    private void connect() {
        // A client that has closed cannot connect again, so each link gets a new one.
        if (client != null) {
            client.close();
        }
        URI server = URI.create(UtilTool.getAssetsValue(context, "conf.server.url"));
        DLog.i(TAG, "connecting to " + server);
        client = new WebSocketClient(server) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                DLog.i(TAG, "link open");
                send(registration());
                BJCastSdk.getInstance().notifyListener(BJCastListener::onWebSocketOnCon);
            }

            @Override
            public void onMessage(String message) {
                DLog.d(TAG, "message: " + message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                DLog.i(TAG, "link closed: " + code + " " + reason);
                BJCastSdk.getInstance().notifyListener(BJCastListener::onWebSocketDisCon);
            }

            @Override
            public void onError(Exception ex) {
                DLog.e(TAG, "link error: " + ex);
            }
        };
        client.connect();
    }

    private String registration() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceName", BJCastParams.getInstance().getDeviceName(context));
            json.put("uuid", UtilTool.getInstance().get32UUID(context));
            if (CastManager.getMgr().isEnablePin()) {
                json.put("pinCode", CastManager.getMgr().getPincode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
