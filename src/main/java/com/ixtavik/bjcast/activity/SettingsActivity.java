package com.ixtavik.bjcast.activity;

import android.app.Activity;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class SettingsActivity extends Activity {
}
