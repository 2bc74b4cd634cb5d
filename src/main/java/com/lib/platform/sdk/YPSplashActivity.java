package com.lib.platform.sdk;

import android.os.Bundle;

import com.milero.sdk.YPActivity;

/**
 * Launcher base of the own channel: runs YPActivity's splash sequence as soon as it is created.
 */
public abstract class YPSplashActivity extends YPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSplash(savedInstanceState);
    }
}
