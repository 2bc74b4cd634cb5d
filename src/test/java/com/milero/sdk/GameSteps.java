package com.milero.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.milero.game.H5GameActivity;
import com.milero.game.H5WebInterface;
import com.milero.game.TestSupport;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.DBAccount;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Setup steps of the SDK job tests: the game screen after init, a logged-in player, a role in a server. */
public final class GameSteps {
    private static final String PASSWORD = "pw123456";

    private GameSteps() {
    }

    /** A fresh game screen once the SDK init has answered and the game URL is loaded, with its controller for lifecycle steps. */
    public static ActivityController<H5GameActivity> launchGame() {
        ActivityController<H5GameActivity> game = Robolectric.buildActivity(H5GameActivity.class).setup();
        TestSupport.waitFor(() -> TestSupport.lastUrl(game.get()) != null);
        return game;
    }

    /**
     * Logs the account (created at the stand-in and saved on the device) in the way the page does, through the
     * bridge's loginAndroidSdk; after an earlier logout the login screen opens, prefilled, and its button is pressed.
     */
    public static UserInfo login(GameServerStub server, H5GameActivity game, String name) {
        // An account is created only the first time a name is used; the saved accounts are cleared
        // first so this one is the only one saved.
        if (!AccountManager.get().getAccounts().contains(name)) {
            clearSavedAccounts(game);
            server.addAccount(name, PASSWORD);
            AccountManager.get().saveAccount("", name, PASSWORD, "0", name, 0);
        }
        new H5WebInterface(game).loginAndroidSdk();
        // Either the silent login finishes or a screen is started (the login screen after an
        // earlier logout).
        TestSupport.waitFor(() -> loggedIn(name) || shadowOf(game).peekNextStartedActivity() != null);
        Intent screen = shadowOf(game).getNextStartedActivity();
        if (screen != null) {
            UserActivity login = Robolectric.buildActivity(UserActivity.class, screen).setup().get();
            // The login screen is prefilled, so pressing btn_enter is enough.
            login.findViewById(ResourceUtil.getId(login, "btn_enter")).performClick();
            TestSupport.waitFor(() -> loggedIn(name));
        }
        return AccountManager.get().getUser();
    }

    /** A device with no saved account (the SDK's account store is one per process, like a device's). */
    public static void clearSavedAccounts(H5GameActivity game) {
        DBAccount db = new DBAccount(game);
        for (String account : db.getUserAccounts()) {
            db.deleteAccountByUserName(account);
        }
    }

    private static boolean loggedIn(String name) {
        UserInfo user = AccountManager.get().getUser();
        // No user means nobody is logged in.
        return user != null && name.equals(user.getUser_name());
    }

    /** The page enters a server with a role (bridge enterServerAndroidSdk); the host binds the play-time service. */
    public static void enterServer(H5GameActivity game) {
        // Registered before entering the server, so a bind for GameTimeService connects to this
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, GameTimeService.class),
                Robolectric.setupService(GameTimeService.class).onBind(null));
        new H5WebInterface(game).enterServerAndroidSdk("r1", "hero", "10", "s1", "zone1");
        TestSupport.waitFor(() -> SdkCore.get().getRole() != null);
        // Runs what is already due without moving the clock.
        TestSupport.idleFor(0);
    }
}
