package com.ixtavik.bjcast.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class HTTPService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
}
