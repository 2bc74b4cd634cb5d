package com.milero.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.DBOperation;
import com.milero.sdk.db.DBOrder;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.manager.LoginManager;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.lang.reflect.Field;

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
        // Set before any game starts: the SDK's requests go to the address in this property.
        System.setProperty(HttpConstants.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** Drops the singletons and the open SDK database a previous test left, as a new app process would. */
    public static void freshProcess() throws Exception {
        // Static fields reset to null; a Closeable value, such as the open database, is closed
        // first so the file is not left open.
        Object[][] fields = {{SdkCore.class, "instance"}, {AccountManager.class, "instance"},
                {LoginManager.class, "instance"}, {DBOrder.class, "instance"}, {DBOperation.class, "m_SQLite"},
                {DBOperation.class, "m_DBManage"}, {VerifyRealnameDialog.class, "dialog"}};
        for (Object[] f : fields) {
            // getDeclaredField throws if a name is not found, so a renamed field fails every
            // test's setup.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof Closeable) {
                ((Closeable) field.get(null)).close();
            }
            field.set(null, null);
        }
        // Clears the recorded AppLog events, so counts like the purchase report start at zero.
        AppLog.reset();
    }

    /** Opens the game screen and waits until the SDK init loaded the game page. */
    public static H5GameActivity startGame() {
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        waitFor(() -> lastUrl(game) != null);
        return game;
    }

    /** The bridge object the page reaches as YpOsUtil. */
    public static H5WebInterface bridge(H5GameActivity game) {
        return (H5WebInterface) shadowOf((android.webkit.WebView) game.mWebView.getView())
                .getJavascriptInterface("YpOsUtil");
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from OkHttp's threads), moving its clock on
     * 50 ms a round, so a pending layout pass (which holds the queue behind its barrier until its frame) runs.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time before failing with AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock 50 ms but sleeps only 20 ms, so looper time runs
            // ahead of wall time and SDK timers can fall due while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The sleep gives OkHttp's threads time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest shown dialog of that class, or null. */
    public static <T extends Dialog> T shownDialog(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the end, so the newest match wins; ShadowDialog keeps dismissed dialogs
        // too, so the result may not be showing.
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

    /** Fills in the real-name dialog with that id number, submits it and waits until the user is verified. */
    public static void verify(VerifyRealnameDialog dialog, String idNumber) {
        ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "et_realname"))).setText("张三");
        ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "et_idcard"))).setText(idNumber);
        dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "btn_confirm")).performClick();
        // Returns only once the user record shows is_idauth == 1.
        waitFor(() -> AccountManager.get().getUser().getIs_idauth() == 1);
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idleFor(long seconds) {
        // Runs every task that falls due within the span, in time order.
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
