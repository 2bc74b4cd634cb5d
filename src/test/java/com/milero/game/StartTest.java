package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.view.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash hands over to the game screen, which opens with its WebView and bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensGameAndGameShowsInitFailureWithoutServer() {
        // Nothing listens on port 1 of this machine, so the SDK's config request fails.
        System.setProperty(HttpConstants.SERVER_PROPERTY, "http://127.0.0.1:1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleFor(7);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
        assertSame(game.mWebView, TestSupport.gameWebView(game));
        assertTrue(shadowOf((android.webkit.WebView) game.mWebView.getView())
                .getJavascriptInterface("YpOsUtil") instanceof H5WebInterface);

        TestSupport.waitFor(() -> TestSupport.shownDialog(CommonDialog.class) != null);
        CommonDialog dialog = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("异常提示", TestSupport.text(dialog, "title"));
        assertEquals("退出游戏", TestSupport.text(dialog, "left"));
    }
}
