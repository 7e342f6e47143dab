package com.ixtavik.bj60Box.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;

/**
 * Base of the app's screens: sets the content view from layoutId(), then lets the screen find its
 * views in initViews().
 */
public abstract class BaseActivity extends Activity {
    protected BJCastSdk bjSdk = BJCastSdk.getInstance();
    protected BJCastParams bjParams = BJCastParams.getInstance();
    protected boolean isPortrait = false;

    protected abstract int layoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        initViews();
    }
}
