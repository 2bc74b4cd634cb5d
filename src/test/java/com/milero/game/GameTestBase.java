package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** What the in-game job tests share: a fresh app and stand-in per test, the page's bridge, a login. */
abstract class GameTestBase {

    GameServerStub server;
    /** The listener calls the game received, as "method:code:arg". */
    final List<String> calls = new ArrayList<>();

    /** A fresh process: no singleton state, an empty SDK database; the host binds GameTimeService. */
    @Before
    public void freshApp() throws Exception {
        // Runs first: the singletons and open database a previous test left would otherwise carry
        // its login, role and orders into this one.
        TestSupport.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric connects a bindService call only to a binder registered for that component,
        // so the service is created here and its binder handed over before any game starts.
        GameTimeService service = Robolectric.buildService(GameTimeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameTimeService.class), service.onBind(null));
        // Started after the reset and before any game screen, since it sets the server address the
        // SDK init requests.
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the game screen and waits for the SDK init to load the first page. */
    H5GameActivity startGame() {
        H5GameActivity game = TestSupport.startGame();
        // Records what the SDK tells the game, then hands it on to the game's own listener.
        YPSdkListener own = SdkCore.get().getYPSdkListener();
        SdkCore.get().setYPSdkListener((YPSdkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{YPSdkListener.class}, (p, m, args) -> {
                    // Records the first argument and, if there is one, the second, e.g.
                    // "onPay:CODE_SUCCESS:cp-1".
                    calls.add(m.getName() + ":" + args[0] + (args.length > 1 ? ":" + args[1] : ""));
                    try {
                        return m.invoke(own, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the listener's own exception, not the reflection wrapper, so a
                        // failure in the game's listener surfaces unchanged.
                        throw e.getCause();
                    }
                }));
        return game;
    }

    /** Setup: silent login of a saved account through the bridge; with an id number, the real-name prompt filled in. */
    void login(H5GameActivity game, String idNumber) {
        // The account exists at the server and is saved on the device with its password, so
        // loginAndroidSdk logs in without a login screen.
        String uid = server.addAccount("player01", "secret01");
        AccountManager.get().saveAccount(uid, "player01", "secret01", "", "player01", 0);
        TestSupport.bridge(game).loginAndroidSdk();
        // Login is done once the page has been called back with onLogin for this uid.
        TestSupport.waitFor(() -> TestSupport.lastUrl(game).startsWith("javascript:YpUtil.onLogin('" + uid));
        if (idNumber != null) {
            // Six seconds of looper time pass before the real-name prompt is looked for; verify
            // needs it shown.
            TestSupport.idleFor(6);
            TestSupport.verify(TestSupport.shownDialog(VerifyRealnameDialog.class), idNumber);
        }
    }

    /** Lets replies still on their way arrive (half a second of the main looper). */
    static void settle() {
        // Wall-clock time; waitFor keeps running the main looper meanwhile, so its clock moves
        // too.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    static void click(Dialog dialog, String idName) {
        dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName)).performClick();
    }

    /** The pay screen SdkCore started, as the system would open it. */
    static ActivityController<PayActivity> payScreen(H5GameActivity game) {
        // The pay screen starts only after the order reply arrives, so this waits for it.
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent SdkCore sent, so the screen gets the same extras it would on a
        // device.
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    /** The WebView of PayActivity or H5AdActivity. */
    static WebView webViewOf(Activity activity) {
        View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The content root's first child is either the WebView or a container whose first child is
        // the WebView.
        return v instanceof WebView ? (WebView) v : (WebView) ((ViewGroup) v).getChildAt(0);
    }
}
