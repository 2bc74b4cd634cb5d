/*
 * Follows the app from the splash to the game screen and covers how the SDK init's config request
 * ends: a loaded game URL, or the failure dialog when the server is unreachable, answers with an
 * error or cuts its reply short. The class has no setup or teardown methods, so each test sets the
 * server property itself and starts and stops its own stub or plain HttpServer. The last test also
 * writes a zip comment into a temporary apk and points the application's sourceDir at it, showing
 * that the channel read there reaches the config request.
 */
package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.stub.server.GameServerStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipOutputStream;

/** The splash hands over to the game screen, which opens with its WebView and bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensGameAndGameShowsInitFailureWithoutServer() {
        // Nothing listens on port 1 of this machine, so the SDK's config request fails.
        System.setProperty(HttpConstants.SERVER_PROPERTY, "http://127.0.0.1:1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Seven seconds of looper time is enough for the splash to ask for H5GameActivity and
        // finish.
        TestSupport.idleFor(7);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The game screen is built from the splash's own intent, as the system would open it.
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
        // The WebView wrapper must be the view placed in webviewLayout, and its underlying WebView
        // exposes the bridge to the page as YpOsUtil.
        assertSame(game.mWebView, TestSupport.gameWebView(game));
        assertTrue(shadowOf((android.webkit.WebView) game.mWebView.getView())
                .getJavascriptInterface("YpOsUtil") instanceof H5WebInterface);

        // The failed config request brings up the failure dialog, known by its title and left
        // button text.
        TestSupport.waitFor(() -> TestSupport.shownDialog(CommonDialog.class) != null);
        CommonDialog dialog = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("异常提示", TestSupport.text(dialog, "title"));
        assertEquals("退出游戏", TestSupport.text(dialog, "left"));
    }

    @Test
    public void initThroughServerLoadsConfiguredGameUrl() throws Exception {
        // startServer also sets the server property, so this init talks to the stub.
        GameServerStub server = TestSupport.startServer();
        try {
            H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class).setup().get();
            TestSupport.waitFor(() -> TestSupport.lastUrl(game) != null);
            assertEquals("https://game.example/h5/index.html", TestSupport.lastUrl(game));
            assertTrue(server.apitypes().contains("config"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void configReplyWithErrorShowsInitFailure() throws Exception {
        GameServerStub server = TestSupport.startServer();
        try {
            // The stub answers config with an error code and message; the screen shows the failure
            // dialog and loads no URL.
            server.failApitype("config", 1, "游戏不存在");
            H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class).setup().get();
            TestSupport.waitFor(() -> TestSupport.shownDialog(CommonDialog.class) != null);
            assertEquals("异常提示", TestSupport.text(TestSupport.shownDialog(CommonDialog.class), "title"));
            assertNull(TestSupport.lastUrl(game));
        } finally {
            server.stop();
        }
    }

    /** The init's reply is cut short: the failure dialog shows. A 10-digit deal id in the apk comment is read. */
    @Test
    public void configReplyCutShortShowsInitFailureAndApkDealIdGivesRequestsItsChannel() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the server property
        // is set.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The header promises 100 bytes but only a few are written before the exchange closes,
            // so the client gets a truncated body under a 200 status.
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write("{\"ret\"".getBytes(StandardCharsets.UTF_8));
            ex.close();  // before the announced 100 bytes
        });
        http.start();
        try {
            System.setProperty(HttpConstants.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
            Robolectric.buildActivity(H5GameActivity.class).setup();
            TestSupport.waitFor(() -> TestSupport.shownDialog(CommonDialog.class) != null);
            assertEquals("异常提示", TestSupport.text(TestSupport.shownDialog(CommonDialog.class), "title"));
        } finally {
            http.stop(0);
        }

        // A 10-digit deal id in the apk comment: its 6th and 7th digits are the channel.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The id goes into the zip file's comment, written when the stream closes at the end
            // of the try block.
            zip.setComment("1001003000");
        }
        String sourceDir = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        // sourceDir is pointed at the temporary apk so the SDK reads its comment, and is restored
        // in finally whatever happens.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        GameServerStub server = TestSupport.startServer();
        try {
            TestSupport.startGame();
            // In 1001003000 the sixth and seventh digits are 0 and 3, so channel 3 is sent as tag3
            // in the config request.
            assertEquals(3, (int) server.lastRequest("config").getInteger("tag3"));
        } finally {
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = sourceDir;
            server.stop();
        }
    }
}
