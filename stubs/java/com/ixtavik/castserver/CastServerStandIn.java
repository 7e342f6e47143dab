/*
 * Stand-in for the cast server, which commands the boxes and is not rebuilt here. It accepts the
 * boxes' WebSocket links (SocketServ) and logs on System.out each registration that it receives;
 * it commands nothing. Started with new CastServerStandIn(port).start(), on the port of
 * conf.server.url, and stopped with stop().
 */
package com.ixtavik.castserver;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class CastServerStandIn extends WebSocketServer {
    private static final String TAG = "CastServerStandIn: ";

    public CastServerStandIn(int port) {
        super(new InetSocketAddress(port));
        // The port can be bound again at once after a stop, while closed links still linger.
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println(TAG + "listening on port " + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println(TAG + "link from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println(TAG + "registration from " + conn.getRemoteSocketAddress() + ": " + message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println(TAG + "link closed " + conn.getRemoteSocketAddress() + " " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println(TAG + "error " + ex);
    }
}
