package com.milero.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: the server setting, waiting for replies on the main looper, the game WebView's URL. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in and points the SDK at it. */
    public static GameServerStub startServer() throws Exception {
        GameServerStub server = new GameServerStub().start();
        System.setProperty(HttpConstants.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest shown dialog of that class, or null. */
    public static <T extends Dialog> T shownDialog(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The text of the TextView or Button with that id name inside a dialog. */
    public static String text(Dialog dialog, String idName) {
        TextView view = dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName));
        return view.getText().toString();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The URL the game's X5 WebView (on its system fallback) loaded last. */
    public static String lastUrl(H5GameActivity game) {
        return shadowOf((android.webkit.WebView) game.mWebView.getView()).getLastLoadedUrl();
    }

    /** The X5 WebView inside the game layout's webviewLayout. */
    public static Object gameWebView(H5GameActivity game) {
        ViewGroup layout = game.findViewById(com.yp.sdk.R.id.webviewLayout);
        return layout.getChildAt(0);
    }
}
