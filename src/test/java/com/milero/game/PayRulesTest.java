/*
 * Checks the rules that stop a pay before the cashier opens, and the check loop for orders still
 * pending from an earlier session. Refusal tests log in, enter a server and call payAndroidSdk
 * through the bridge, then look for the toast, dialog or closed pay screen each rule produces.
 * Pending-order tests store a record with pendingOrder before startGame, since stored orders are
 * examined as the SDK starts. They then move the main looper's clock and count pay_check requests
 * at the stub, reading the retry counter back from the database.
 */
package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.DBOrder;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.view.dialog.FangchenmiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The pay rules: what stops a pay before the cashier, and the pending-order check (pay_check). */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends GameTestBase {

    @Test
    public void payIsRefusedWithoutRoleServerRealNameOrWhenAntiAddictionBlocks() {
        H5GameActivity game = startGame();
        // A null id number skips the real-name prompt, leaving the account unverified for the
        // third case below.
        login(game, null);
        H5WebInterface page = TestSupport.bridge(game);

        page.payAndroidSdk("6", "cp-1", "钻石", "gem1", "s1", "");
        TestSupport.waitFor(() -> "请在Payinfo设置角色id".equals(ShadowToast.getTextOfLatestToast()));

        page.enterServerAndroidSdk("r1", "剑客", "5", "s1", "一区");
        // With a role but an empty server id, the refusal toast names the server instead.
        page.payAndroidSdk("6", "cp-2", "钻石", "gem1", "", "");
        TestSupport.waitFor(() -> "请在Payinfo设置服务器id".equals(ShadowToast.getTextOfLatestToast()));

        page.payAndroidSdk("6", "cp-3", "钻石", "gem1", "s1", "");
        // With role and server set but no real name, the pay opens the real-name prompt with its
        // pay tip. No checkindulege request has gone out yet, so that check only follows
        // verification.
        TestSupport.waitFor(() -> TestSupport.shownDialog(VerifyRealnameDialog.class) != null);
        VerifyRealnameDialog realName = TestSupport.shownDialog(VerifyRealnameDialog.class);
        assertEquals("根据国家相关法规，在充值前需要您进行实名认证", TestSupport.text(realName, "tips"));
        assertFalse(server.apitypes().contains("checkindulege"));

        // Verified as a minor: the server's checkindulege answers -4001 and the pay stops there.
        TestSupport.verify(realName, "110101201501011234");
        page.payAndroidSdk("6", "cp-4", "钻石", "gem1", "s1", "");
        String minorPay = "根据国家防沉迷规定，暂不向未成年人提供充值服务。";
        TestSupport.waitFor(() -> TestSupport.shownDialog(FangchenmiDialog.class) != null
                && minorPay.equals(TestSupport.text(TestSupport.shownDialog(FangchenmiDialog.class), "content")));
        // A second more of looper time and still no started activity: the refused pay never opens
        // the cashier.
        TestSupport.idleFor(1);
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void orderRefusedByServerShowsItsMessageAndClosesPayScreen() {
        H5GameActivity game = startGame();
        login(game, "110101199001011234");
        TestSupport.bridge(game).enterServerAndroidSdk("r1", "剑客", "5", "s1", "一区");

        // Amount 0 passes the local rules and the pay screen opens, then finishes by itself with a
        // toast; the game gets no onCreateOrder success.
        TestSupport.bridge(game).payAndroidSdk("0", "cp-1", "钻石", "gem1", "s1", "");
        ActivityController<PayActivity> pay = payScreen(game);
        TestSupport.waitFor(() -> pay.get().isFinishing());
        assertEquals("金额不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(calls.contains("onCreateOrder:CODE_SUCCESS:cp-1"));
    }

    /** An order left pending by an earlier session, as the pay path stores it. */
    static void pendingOrder(String id) {
        // Status is not set here, yet the record reads back as ORDER_START; createtime is not set
        // either, and the day-old test rewrites it in SQL.
        DBOrder.OrderRecord order = new DBOrder.OrderRecord();
        order.setUid("100001");
        order.setOrderid(id);
        order.setProductName("钻石");
        order.setProductId("gem1");
        order.setProductType("gift");
        order.setPayType("empty");
        order.setMoney(1000);
        DBOrder.getInstance().insertOrder(order);
    }

    static int retries() {
        // Every pending-order test uses the id cp-old; this is its retry counter as stored.
        return DBOrder.getInstance().selectOrder("cp-old").getRetry();
    }

    long checks() {
        return server.apitypes().stream().filter("pay_check"::equals).count();
    }

    /** Waits for the n-th pay_check and its reply's handling (the next check scheduled). */
    void awaitCheck(int n) {
        // Both parts are needed: the count shows the request went out, and the queued message
        // shows its reply was handled and the next check set. The clock jumps that follow
        // therefore count from that schedule.
        TestSupport.waitFor(() -> checks() == n
                && SdkCore.get().getHandler().hasMessages(SdkCore.HANDLER_CODE_SHOW_CHECK_ORDER));
    }

    @Test
    public void pendingOrderIsRetriedWithGrowingDelayUntilServerConfirmsPayment() {
        pendingOrder("cp-old");
        startGame();
        awaitCheck(1);
        // The next check is due 60 seconds after the first: at 59 the counter is still 1, and one
        // more second brings check two.
        TestSupport.idleFor(59);
        assertEquals(1, retries());
        TestSupport.idleFor(1);
        awaitCheck(2);
        TestSupport.idleFor(60);
        awaitCheck(3);
        // Check three came after another 60 seconds; the delay now grows to 240, so at 239 there
        // are three retries and at 240 the fourth check.
        TestSupport.idleFor(239);
        assertEquals(3, retries());
        TestSupport.idleFor(1);
        awaitCheck(4);
        // Four unanswered checks leave the order ORDER_START, the counter equal to the checks
        // made, and the game told nothing.
        assertEquals(DBOrder.ORDER_START, DBOrder.getInstance().selectOrder("cp-old").getStatus());
        assertEquals(4, retries());
        assertTrue(calls.isEmpty());

        server.markPaid("cp-old");
        // The fifth check is due 540 seconds later. The stub now reports cp-old paid, so that
        // single request makes the order succeed and onPay is the only listener call.
        TestSupport.idleFor(540);
        TestSupport.waitFor(() -> DBOrder.getInstance().selectOrder("cp-old").getStatus() == DBOrder.ORDER_SUCCESS);
        assertEquals(5, checks());
        assertEquals("[onPay:CODE_SUCCESS:cp-old]", calls.toString());
    }

    @Test
    public void pendingOrderOlderThanADayFailsWithoutACheck() {
        pendingOrder("cp-old");
        // The SDK's database file is opened directly to change a column that pendingOrder does not
        // set.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("YPSDKDB.db", 0, null);
        // createtime is in seconds, so 86401 seconds back makes the order one second more than a
        // day old.
        db.execSQL("update tab_order set createtime = ? where order_id = ?",
                new Object[]{System.currentTimeMillis() / 1000 - 86401, "cp-old"});
        db.close();

        startGame();
        // The age rule runs during startGame: the order is ORDER_FAIL as it returns, and a minute
        // later no retry is counted and no pay_check was sent.
        assertEquals(DBOrder.ORDER_FAIL, DBOrder.getInstance().selectOrder("cp-old").getStatus());
        TestSupport.idleFor(60);
        assertEquals(0, retries());
        assertFalse(server.apitypes().contains("pay_check"));
    }
}
