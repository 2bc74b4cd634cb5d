package com.milero.game;

import com.lib.platform.sdk.YPSdk;
import com.milero.sdk.YPApp;

/**
 * The app's Application: YPApp's instance and OAID holder, and the platform's initApp entry.
 */
public class GameApplication extends YPApp {

    @Override
    public void onCreate() {
        super.onCreate();
        YPSdk.get().initApp(this);
    }
}
