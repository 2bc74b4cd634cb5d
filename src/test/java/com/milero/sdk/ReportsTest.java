/*
 * Checks, in one Robolectric run against a GameServerStub, which reports leave the SDK during a
 * game's life. At launch it expects the start event and the announcement fetch on the server.
 * After that it expects the events recorded in AppLog.EVENTS for register, login, purchase, pause,
 * resume and destroy. A fresh server is started before each test and stopped after it.
 * freshProcess clears once-per-process flags by reflection and resets AppLog so the event list
 * starts empty whatever earlier tests in the sandbox did, and it must run before the game is
 * launched.
 */
package com.milero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.applog.AppLog;
import com.milero.game.H5GameActivity;
import com.milero.game.H5WebInterface;
import com.milero.game.TestSupport;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.util.ResourceUtil;
import com.yp.mutil.MutilSdk;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** MutilSdk's reports reach the AppLog stand-in; the start event and the announcement at init. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private GameServerStub server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initRegisterLoginPurchaseResumePauseAndDestroyAreReported() throws Exception {
        // Must come before launchGame, because the flags it clears decide whether init and the
        // start event run again during launch.
        freshProcess();
        ActivityController<H5GameActivity> controller = GameSteps.launchGame();
        H5GameActivity game = controller.get();
        // The start event is one tab-separated string; only its first field and its last field are
        // checked here, and the last must equal YPApp.moaid.
        String start = server.lastRequest("event").getString("data");
        assertTrue(start, start.startsWith("start\t") && start.endsWith("\t" + YPApp.moaid));
        assertTrue(server.apitypes().contains("notice"));
        assertEquals("游戏公告", SdkCore.get().mAnnouncementInfo.getTitle());
        assertTrue(SdkCore.get().mAnnouncementInfo.isShow());
        assertEquals(Collections.emptyList(), AppLog.EVENTS);  // nothing before the report SDK starts at login

        // No account on the device: the quick-register screen registers and logs in.
        GameSteps.clearSavedAccounts(game);
        // With no saved account the login call starts UserActivity instead of logging in; the test
        // waits for that intent and builds the activity from it so its enter button can be
        // pressed.
        new H5WebInterface(game).loginAndroidSdk();
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        UserActivity register = Robolectric.buildActivity(UserActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        register.findViewById(ResourceUtil.getId(register, "btn_enter")).performClick();
        // Waiting on both the user and a count of four keeps the list from being read while
        // reports are still arriving.
        TestSupport.waitFor(() -> AccountManager.get().getUser() != null && AppLog.EVENTS.size() >= 4);
        String uid = AccountManager.get().getUid();
        // The user event carries the uid the server has just assigned, so the expected list is
        // built after reading it.
        assertEquals(Arrays.asList("init:100100", "register:wechat:true", "user:" + uid, "login::true"), new ArrayList<>(AppLog.EVENTS));
        assertEquals(1, Collections.frequency(server.apitypes(), "event"));  // the start event went once

        GameSteps.enterServer(game);
        new H5WebInterface(game).payAndroidSdk("1000", "cp-1", "gift", "p1", "s1", "");
        // Order matters: enter a server, pay, then mark order cp-1 paid on the server, so the idle
        // below lets the SDK find it paid and report the purchase as the fifth event.
        server.markPaid("cp-1");
        TestSupport.idleFor(60);  // the pending-order check
        TestSupport.waitFor(() -> AppLog.EVENTS.size() >= 5);
        // pause, resume, pause each add an event, stop adds none, and destroy reports a null user,
        // so four events follow the purchase.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("purchase:gift:gift:p1:1:empty:¥:true:1000", "pause", "resume", "pause", "user:null"),
                new ArrayList<>(AppLog.EVENTS.subList(4, AppLog.EVENTS.size())));
    }

    /** The report SDK's init and the start event are once a process; earlier tests in this sandbox used them. */
    private static void freshProcess() throws Exception {
        set(MutilSdk.get(), "isInitJrtt");
        set(SdkCore.get(), "isLogStart");
        // Clears recorded events so the assertions see only this test's reports.
        AppLog.reset();
    }

    /**
     * Sets the named boolean field of target to false; getDeclaredField looks only at the object's
     * own class, so a flag declared in a superclass raises NoSuchFieldException and fails the
     * test.
     */
    private static void set(Object target, String flag) throws Exception {
        Field f = target.getClass().getDeclaredField(flag);
        f.setAccessible(true);
        f.set(target, false);
    }
}
