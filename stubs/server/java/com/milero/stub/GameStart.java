/*
 * The start command's runner (README "Start"): runs the app in its host, Robolectric. It starts the game
 * server stand-in on a loopback port, points the server setting at it, launches SplashActivity, lets the
 * splash and the SDK init run, follows the started activity to H5GameActivity and prints what the game
 * screen did. Run: mvn -B -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.milero.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.game.SplashActivity;
import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        GameServerStub server = new GameServerStub().start();
        try {
            System.setProperty(HttpConstants.SERVER_PROPERTY, server.baseUrl());
            System.out.println("game server stand-in at " + server.baseUrl());

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash started " + next.getComponent().getClassName());

            H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
            ViewGroup layout = game.findViewById(com.yp.sdk.R.id.webviewLayout);
            WebView x5 = (WebView) layout.getChildAt(0);
            android.webkit.WebView web = (android.webkit.WebView) x5.getView();
            long end = System.currentTimeMillis() + 15000;
            while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end
                    && ShadowDialog.getShownDialogs().size() < 2) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (SdkCore.get().getAppInfo().getAppConfigInfo() != null) {
                System.out.println("config received: " + SdkCore.get().getAppInfo().getAppConfigInfo().getConfig());
            }
            System.out.println("game WebView loaded: " + shadowOf(web).getLastLoadedUrl());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    TextView title = dialog.findViewById(ResourceUtil.getId(game, "title"));
                    System.out.println("dialog shown: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
                }
            }
        } finally {
            server.stop();
        }
    }
}
