package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.DBOrder;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.view.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The page's bridge calls and the back key, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InGameJobsTest extends GameTestBase {

    @Test
    public void deviceInfoGettersAnswerFromDeviceAndSdk() {
        H5GameActivity game = startGame();
        H5WebInterface page = TestSupport.bridge(game);
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        // The IMEI is set after the screen has opened and is still returned, so getOsDeviceId
        // reads it when called rather than at init; withdrawing the permission later changes its
        // answer the same way.
        shadowOf(tm).setImei("866123456789012");

        assertEquals("1001", page.getOsAppid());
        assertEquals("a7cc867df3d80738", page.getOsAppKey());
        assertEquals("100100000", page.getOsSaleId());
        // The unique id is not fixed by the test. It must equal the device value the SDK sent in
        // its config request, which ties the getter to what the init reported.
        assertEquals(server.lastRequest("config").getString("device"), page.getOsUniqueId());
        assertFalse(page.getOsUniqueId().isEmpty());
        assertEquals("866123456789012", page.getOsDeviceId());
        assertEquals("", page.getOsMsaoaid());
        assertEquals(Build.VERSION.RELEASE, page.getOsSystemVersion());
        assertEquals(Build.MODEL, page.getOsSystemModel());
        assertEquals("205", page.getOsAppversionCode());
        assertEquals("2.0.5", page.getOsAppversionName());
        assertEquals("com.tk.rxjh", page.getOsPackageName());

        // Without the read-phone-state permission the device id comes back as an empty string, not
        // as an exception.
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("", page.getOsDeviceId());
    }

    @Test
    public void enterServerStoresRoleStartsPlayTimeAndLevelUpIsKept() {
        H5GameActivity game = startGame();
        // The id number has a 1990 birth date, so the real-name prompt passes as an adult and
        // nothing blocks the later steps.
        login(game, "110101199001011234");

        // The server id given here, s1, is what SdkCore's role reports afterwards; the same call
        // also sends a user_collection report to the stub.
        TestSupport.bridge(game).enterServerAndroidSdk("r1", "剑客", "5", "s1", "一区");
        // waitFor polls because the report travels over the network; lastRequest stays null until
        // the stub has received one.
        TestSupport.waitFor(() -> server.lastRequest("user_collection") != null);
        JSONObject report = server.lastRequest("user_collection");
        assertEquals(1, report.getIntValue("bt"));
        assertEquals(AccountManager.get().getUid(), report.getString("user_id"));
        assertEquals("s1", SdkCore.get().getRole().getServerId());

        // The test waits instead of asserting at once, since the new level may only be applied
        // once the main looper runs.
        TestSupport.bridge(game).upgradeAndroidSdk(7);
        TestSupport.waitFor(() -> SdkCore.get().getRole().getRoleLevel() == 7);

        // The bound GameTimeService's timer sends the minute heartbeat with the role and its new level.
        TestSupport.idleFor(60);
        // The heartbeat is a tab-separated string starting with alive. Even after the clock jump,
        // the request still has to cross the network, so the test waits for it.
        TestSupport.waitFor(() -> server.lastRequest("event").getString("data").startsWith("alive"));
        // Only the tail is pinned: server id, role id, role name, then level 7 rather than the 5
        // given at enter time. This shows the heartbeat uses the current role.
        assertTrue(server.lastRequest("event").getString("data").endsWith("\ts1\tr1\t剑客\t7\t"));
    }

    @Test
    public void payOpensCashierAndReportsOnceServerConfirms() {
        H5GameActivity game = startGame();
        login(game, "110101199001011234");
        // Entering a server gives the pay its role; PayRulesTest shows a pay without one refused
        // with a toast.
        TestSupport.bridge(game).enterServerAndroidSdk("r1", "剑客", "5", "s1", "一区");

        // The amount 1000 returns as the order's money and in the purchase event, and cp-1 is the
        // id that the order record, the listener calls and the stub's paid mark all key on.
        TestSupport.bridge(game).payAndroidSdk("1000", "cp-1", "钻石", "gem1", "s1", "ext");
        // payScreen checks that the started intent names PayActivity and builds it from that
        // intent, because Robolectric only records started activities.
        ActivityController<PayActivity> pay = payScreen(game);
        WebView cashier = webViewOf(pay.get());
        // The cashier URL loads only after the stub's open reply, so the order request is
        // inspected after this wait.
        TestSupport.waitFor(() -> shadowOf(cashier).getLastLoadedUrl() != null);

        JSONObject open = server.lastRequest("open");
        assertEquals("cp-1", open.getString("app_order_id"));
        assertEquals("r1", open.getString("role_id"));
        assertTrue(shadowOf(cashier).getLastLoadedUrl().startsWith(server.baseUrl() + "/pay/cashier?order_id="));
        assertEquals("https://pay.game.example", shadowOf(cashier).getLastAdditionalHttpHeaders().get("Referer"));
        // calls entries read method:code:arg, so this one shows the game was told that cp-1 was
        // created.
        assertTrue(calls.contains("onCreateOrder:CODE_SUCCESS:cp-1"));
        DBOrder.OrderRecord order = DBOrder.getInstance().selectOrder("cp-1");
        // Right after creation the local record is ORDER_START with pay type empty; the same
        // record moves to ORDER_SUCCESS further down.
        assertEquals(DBOrder.ORDER_START, order.getStatus());
        assertEquals("empty", order.getPayType());

        // The player pays in the cashier, then leaves it through the exit dialog.
        server.markPaid("cp-1");
        pay.get().onBackPressed();
        // The clock moves on a second before the dialog is looked up and its left button pressed.
        TestSupport.idleFor(1);
        click(TestSupport.shownDialog(Dialog.class), "btn_left");
        assertTrue(pay.get().isFinishing());
        // The controller finishes the pay screen's lifecycle the way the system would after
        // finish.
        pay.pause().stop().destroy();

        TestSupport.waitFor(() -> DBOrder.getInstance().selectOrder("cp-1").getStatus() == DBOrder.ORDER_SUCCESS);
        assertTrue(calls.contains("onPay:CODE_SUCCESS:cp-1"));
        // The order check scheduled with the order finds nothing left to check: one purchase report.
        TestSupport.idleFor(60);
        settle();
        // Exactly one purchase event with these fields is allowed, so a repeat report of the same
        // order would fail here.
        assertEquals(1, AppLog.EVENTS.stream().filter(e -> e.equals("purchase:gift:钻石:gem1:1:empty:¥:true:1000")).count());
        assertEquals(1, server.apitypes().stream().filter("pay_check"::equals).count());
    }

    @Test
    public void backKeyShowsQuitDialogThatKeepsOrEndsTheGame() {
        H5GameActivity game = startGame();
        // A full press, down then up, goes through dispatchKeyEvent; the later onBackPressed call
        // must reach the same quit dialog.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        CommonDialog dialog = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("退出游戏", TestSupport.text(dialog, "title"));
        assertEquals("再玩一会", TestSupport.text(dialog, "left"));
        click(dialog, "left");
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // This second route must open a new quit dialog; shownDialog returns the newest one, not
        // the dismissed first.
        game.onBackPressed();
        CommonDialog again = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("结束游戏", TestSupport.text(again, "right"));
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that only exit is blocked, and installing this manager,
        // the test and JUnit can still run. System.exit then throws instead of ending the JVM, so
        // the status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(again, "right");
            // Reaching fail means the right button returned without calling System.exit.
            fail("the game did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restoring in finally leaves the JVM able to exit normally for later tests, whether
            // or not the click threw.
            System.setSecurityManager(previous);
        }
        // onQuit is in calls and the activity is finishing even though the exception cut the click
        // short, so both happen before the exit call.
        assertTrue(calls.contains("onQuit:CODE_SUCCESS:退出游戏成功"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void siteConfigLoadsMiniGameThenOpensSiteWithDelayedCloseButton() {
        // The value is comma-separated: a leading 1, the mini-game URL, the site URL, then 5 and
        // 3. The timing below matches these as the seconds until the site opens and until its
        // close button shows.
        server.setConfig("ad_h5_site", "1,https://mini.example/m.html,https://site.example/s.html,5,3");
        H5GameActivity game = startGame();
        assertEquals("https://mini.example/m.html", TestSupport.lastUrl(game));
        TestSupport.idleFor(4);
        // Four seconds in, nothing has been started; the fifth second starts H5AdActivity.
        assertNull(shadowOf(game).peekNextStartedActivity());
        TestSupport.idleFor(1);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The recorded intent is turned into a running activity by hand, since Robolectric does
        // not launch it.
        H5AdActivity site = Robolectric.buildActivity(H5AdActivity.class, intent).setup().get();
        assertEquals("https://site.example/s.html", shadowOf(webViewOf(site)).getLastLoadedUrl());
        // The close control is the second child of the content's first child, next to the WebView
        // that webViewOf takes as the first.
        View close = ((ViewGroup) ((ViewGroup) site.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        TestSupport.idleFor(2);
        // Counting from setup, it is still GONE at two seconds and VISIBLE at three, the config's
        // last field.
        assertEquals(View.GONE, close.getVisibility());
        TestSupport.idleFor(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(site.isFinishing());
    }

    @Test
    public void adGameConfigPlaysThenJumpsToGameOnce() {
        // Three fields: a leading 1, the ad game URL and 30, the seconds the ad game plays before
        // the jump prompt.
        server.setConfig("ad_h5_game", "1,https://ad.example/a.html,30");
        H5GameActivity game = startGame();
        assertEquals("https://ad.example/a.html", TestSupport.lastUrl(game));
        TestSupport.idleFor(29);
        // No prompt at 29 seconds and one at 30 pins the delay exactly.
        assertNull(TestSupport.shownDialog(CommonDialog.class));
        TestSupport.idleFor(1);
        CommonDialog jump = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("将跳转到新游戏", TestSupport.text(jump, "title"));
        click(jump, "left");
        assertEquals("https://game.example/h5/index.html", TestSupport.lastUrl(game));

        // When the game page has loaded, the history (the ad game) is cleared, once.
        WebView web = (WebView) game.mWebView.getView();
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        // The shadow's client is called by hand because no page really loads under Robolectric.
        // The flag reads false afterwards, once the history is cleared.
        shadowOf(web).getWebViewClient().onPageFinished(web, TestSupport.lastUrl(game));
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertFalse(game.needClearHistory);

        // The next start goes straight to the game.
        H5GameActivity next = startGame();
        assertEquals("https://game.example/h5/index.html", TestSupport.lastUrl(next));
        TestSupport.idleFor(30);
        // The dismissed jump dialog from the first screen is still the newest listed, so only that
        // nothing is showing is asserted.
        assertFalse(TestSupport.shownDialog(CommonDialog.class).isShowing());
    }

    @Test
    public void malformedSiteOrAdGameConfigFallsBackToGameUrl() {
        // Each value has one field fewer than its working form: four for the site, where five are
        // used above, and two for the ad game, where three are used.
        server.setConfig("ad_h5_site", "1,https://mini.example/m.html,https://site.example/s.html,5");
        server.setConfig("ad_h5_game", "1,https://ad.example/a.html");
        H5GameActivity game = startGame();
        // With both rejected the game URL loads directly. After a minute, no ad activity has
        // started and no jump prompt exists.
        assertEquals("https://game.example/h5/index.html", TestSupport.lastUrl(game));
        TestSupport.idleFor(60);
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertNull(TestSupport.shownDialog(CommonDialog.class));
    }
}
