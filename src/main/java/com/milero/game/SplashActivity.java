/*
 * Splash screen that makes its window fullscreen, immersive and keep-screen-on, then hands control
 * to the YPSplashActivity base. When the base reports the splash finished, it launches
 * H5GameActivity and closes itself.
 */
package com.milero.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lib.platform.sdk.YPSplashActivity;

public class SplashActivity extends YPSplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // 保持屏幕常亮
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // The no-title feature request has to happen before any content view is set, so the window
        // setup comes before the base onCreate.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSplashBefore(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onSplashFinish() {
        Intent mIntent = new Intent(this, H5GameActivity.class);
        startActivity(mIntent);
        // Finishing removes the splash from the back stack, so Back from the game does not return
        // here.
        finish();
    }
}
