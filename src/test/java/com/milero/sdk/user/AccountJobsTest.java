/*
 * Drives each account job end to end under Robolectric. A test calls the page bridge's entry
 * points (loginAndroidSdk, logoutAndroidSdk, enterServerAndroidSdk, payAndroidSdk), walks the
 * UserActivity screens or the VerifyRealnameDialog through AccountFlow's helpers, and then checks
 * three things: the javascript: URL the game last loaded, the AccountManager state, and the
 * requests GameServerStub recorded. freshProcess runs before the server and the game start, so
 * which screen login opens depends only on what the test itself saves. Time-driven steps are moved
 * forward with TestSupport.idleFor; the only real wait is tap's sleep.
 */
package com.milero.sdk.user;

import static com.milero.sdk.user.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.game.H5WebInterface;
import com.milero.game.TestSupport;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.util.DecryptUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each account job as a player runs it, from the page's bridge through the SDK screens to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Started anew in setUp for each test. lastRequest(apitype) gives what the SDK last sent for
     * that api type, or null when nothing was sent.
     */
    private GameServerStub server;
    private H5GameActivity game;
    /**
     * The page-side entry points. Work they post to the main looper runs only on settle() or a
     * wait, which is why a settle follows each call that should open a screen.
     */
    private H5WebInterface bridge;

    @Before
    public void setUp() throws Exception {
        // Comes before the server and the game start, so the game begins from the reset state
        // rather than from an earlier test's login.
        TestSupport.freshProcess();
        server = TestSupport.startServer();
        game = TestSupport.startGame();
        bridge = TestSupport.bridge(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A saved account of the stand-in, as an earlier login left it in the store; returns its uid. */
    private String saved(String name, String password) {
        // addAccount creates the account on the server and returns its uid. saveAccount writes the
        // same uid, name and password to the local store, so the silent login finds the account
        // and the server accepts it.
        String uid = server.addAccount(name, password);
        AccountManager.get().saveAccount(uid, name, password, "0", name, 0);
        return uid;
    }

    /**
     * Returns null both when no dialog of that class was shown and when the last one is dismissed.
     * An assertNull therefore covers a prompt that is not up yet as well as one already closed.
     */
    private VerifyRealnameDialog realNameDialog() {
        VerifyRealnameDialog dialog = TestSupport.shownDialog(VerifyRealnameDialog.class);
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void fill(VerifyRealnameDialog dialog, String idName, String text) {
        ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName))).setText(text);
    }

    /**
     * Clicks the dialog's own view directly, because these views are not found through
     * AccountFlow.shown and so bypass tap's sleep.
     */
    private static void press(VerifyRealnameDialog dialog, String idName) {
        dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName)).performClick();
    }

    /** A saved account logs in silently, with the welcome bar, the float button and the real-name prompt 6 s later. */
    @Test
    public void loginWithSavedAccountIsSilent() {
        String uid = saved("tom001", "secret1");

        // With a saved account, login goes to the server without any screen. The page gets onLogin
        // with the saved uid first, and no activity is started.
        bridge.loginAndroidSdk();

        assertTrue(waitForOnLogin(game).startsWith("javascript:YpUtil.onLogin('" + uid + "','"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // One more second lets the welcome PopupWindow and the float button appear.
        TestSupport.idleFor(1);
        PopupWindow welcome = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(welcome.isShowing());
        assertEquals("tom001", ((TextView) welcome.getContentView().findViewById(ResourceUtil.getId(game, "name"))).getText().toString());
        assertEquals(1, floatButtons(game));
        assertNull(realNameDialog());
        // The one second above plus these five make the six seconds after login at which the
        // prompt appears.
        TestSupport.idleFor(5);
        assertNotNull(realNameDialog());
    }

    /** The login screen's dropdown lists the saved names newest first, a row fills the form, login reaches the page. */
    @Test
    public void loginScreenLogsInWithAccountFromDropdown() throws Exception {
        String uid = saved("older01", "oldpass1");
        // Just over a second between the saves keeps them apart in time, so the newest-first order
        // checked below is not a tie.
        Thread.sleep(1100);
        saved("newer02", "newpass2");
        // Logging out first makes the next login open the login screen instead of silently logging
        // in the newest saved account.
        bridge.logoutAndroidSdk();
        settle();
        assertEquals("javascript:YpUtil.onLogout()", TestSupport.lastUrl(game));
        bridge.loginAndroidSdk();
        settle();
        UserActivity screen = accountScreen(game, UserViewEnum.LoginView);
        // The form starts filled with the newest account, newer02.
        assertEquals("newer02", text(screen, "et_account"));

        tap(screen, "iv_pulldown_icon");
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = dropdown.getContentView().findViewById(ResourceUtil.getId(screen, "lv_account_list"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds the newest name, so row 1 is older01. Clicking position 1 fills both fields
        // from the store and closes the dropdown.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("older01", ((TextView) row.findViewById(ResourceUtil.getId(screen, "tv_account"))).getText().toString());
        list.performItemClick(row, 1, 1);
        assertFalse(dropdown.isShowing());
        assertEquals("older01", text(screen, "et_account"));
        assertEquals("oldpass1", text(screen, "et_password"));

        tap(screen, "btn_enter");
        assertTrue(waitForOnLogin(game).startsWith("javascript:YpUtil.onLogin('" + uid + "','"));
        assertTrue(screen.isFinishing());
        assertNotNull(realNameDialog());
    }

    /** No saved account opens quick register; it registers, logs in, saves the screenshot, then asks for the real name. */
    @Test
    public void quickRegisterLogsInAndSavesScreenshot() throws Exception {
        bridge.loginAndroidSdk();
        settle();
        UserActivity screen = accountScreen(game, UserViewEnum.RegisterQuickView);
        String account = text(screen, "et_account");
        String password = text(screen, "et_password");
        // Example of a generated pair: name ab3k9xz (two lowercase letters, then five of a-z or
        // 1-9) and password 12345678 (eight digits).
        assertTrue(account, account.matches("[a-z]{2}[a-z1-9]{5}"));
        assertTrue(password, password.matches("\\d{8}"));

        // The terms link starts UserWebViewActivity on the bundled asset page; it does not switch
        // the shown view.
        tap(screen, "tv_service_detail");
        Intent protocol = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserWebViewActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("file:///android_asset/yp_protocol.html", protocol.getStringExtra("url"));
        assertEquals("用户协议", protocol.getStringExtra("title"));

        tap(screen, "btn_enter");
        String onLogin = waitForOnLogin(game);
        // The generated name is sent in the register request. It also becomes the logged-in user
        // and the first, newest, saved account.
        assertEquals(account, server.lastRequest("register").getString("name"));
        assertEquals(account, AccountManager.get().getUser().getUser_name());
        assertTrue(onLogin.startsWith("javascript:YpUtil.onLogin('" + AccountManager.get().getUid() + "','"));
        assertEquals(account, AccountManager.get().getAccounts().get(0));
        assertEquals(password, AccountManager.get().getPassword(account));
        // Reads the SDK's database directly. The pss column holds DecryptUtil.encrypt of the
        // password, while getPassword above returns it in plain form.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("YPSDKDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select pss from tab_account where strName = ?", new String[]{account})) {
            assertTrue(c.moveToFirst());
            assertEquals(DecryptUtil.encrypt(password), c.getString(0));
        }
        db.close();

        // The toast marks the screenshot save. MediaStore must then hold an image row under
        // Pictures/ with the PNG type.
        waitForToast("截图已保存到相册");
        try (Cursor c = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).startsWith("Pictures/"));
            assertEquals("image/png", c.getString(1));
        }
        assertTrue(screen.isFinishing());
        assertNotNull(realNameDialog());
    }

    /** The login screen's link opens phone register, which sends the code (the button counts down 60 s), registers with it and logs in. */
    @Test
    public void phoneRegisterWithCodeLogsIn() throws Exception {
        bridge.loginAndroidSdk();
        settle();
        UserActivity screen = accountScreen(game, UserViewEnum.RegisterQuickView);
        // back_to_login switches quick register to the login view, and that view's btn_register
        // opens phone register.
        tap(screen, "back_to_login");
        tap(screen, "btn_register");
        assertEquals(UserViewEnum.RegisterPhoneView, shown(screen).getViewIndex());
        type(screen, "et_phone", "13800000001");
        // On this view btn_find_account_pas is the send-code button.
        tap(screen, "btn_find_account_pas");
        waitForToast("请求验证码成功！");
        // After one second the button is disabled and shows a countdown label. Sixty more seconds
        // re-enable it and restore the plain label.
        TestSupport.idleFor(1);
        Button send = view(screen, "btn_find_account_pas");
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新发送 ("));
        TestSupport.idleFor(60);
        assertTrue(send.isEnabled());
        assertEquals("重新发送", send.getText().toString());

        // lastCode gives the code the server issued for that number.
        type(screen, "et_verifyvode", server.lastCode("13800000001"));
        type(screen, "et_passwd", "phonepw1");
        ((CheckBox) view(screen, "cb_select")).setChecked(true);
        tap(screen, "btn_register");
        waitForOnLogin(game);
        // The phone number becomes both the user's phone and the saved account name, and the
        // chosen password is stored under it.
        assertEquals("13800000001", AccountManager.get().getUser().getUser_phone());
        assertEquals("phonepw1", AccountManager.get().getPassword("13800000001"));
        assertTrue(screen.isFinishing());
        assertNotNull(realNameDialog());
    }

    /** The login screen's link opens reset password; after the reset with a phone code the stand-in refuses the old password and takes the new one. */
    @Test
    public void resetPasswordThenOnlyNewPasswordLogsIn() throws Exception {
        // The account name is a phone number so that the find-password view can send a code to it.
        String uid = saved("13800000002", "oldpass1");
        bridge.logoutAndroidSdk();
        bridge.loginAndroidSdk();
        settle();
        UserActivity screen = accountScreen(game, UserViewEnum.LoginView);
        // On the login view this id is the find-password link. On the find-password view, below,
        // the same id is the send-code button.
        tap(screen, "btn_find_account_pas");
        assertEquals(UserViewEnum.FindPasswordView, shown(screen).getViewIndex());
        type(screen, "et_account", "13800000002");
        tap(screen, "btn_find_account_pas");
        waitForToast("请求验证码成功！");
        type(screen, "et_verifyvode", server.lastCode("13800000002"));
        type(screen, "et_password", "newpass2");
        tap(screen, "btn_enter");
        waitForToast("修改成功");
        // A successful reset switches back to the login view within the same activity.
        assertEquals(UserViewEnum.LoginView, shown(screen).getViewIndex());

        type(screen, "et_account", "13800000002");
        type(screen, "et_password", "oldpass1");
        tap(screen, "btn_enter");
        // The server's refusal keeps the screen open and sends no onLogin. The last URL is still
        // the logout call made at the start.
        waitForToast("密码错误");
        assertEquals("javascript:YpUtil.onLogout()", TestSupport.lastUrl(game));
        assertFalse(screen.isFinishing());

        type(screen, "et_password", "newpass2");
        tap(screen, "btn_enter");
        assertTrue(waitForOnLogin(game).startsWith("javascript:YpUtil.onLogin('" + uid + "','"));
        // The successful login replaces the stored password with the new one.
        assertEquals("newpass2", AccountManager.get().getPassword("13800000002"));
    }

    /** The real-name dialog after login verifies the user. */
    @Test
    public void realNameDialogVerifies() {
        saved("tom003", "secret3");
        bridge.loginAndroidSdk();
        waitForOnLogin(game);
        // Seven seconds passes the six-second delay before the prompt.
        TestSupport.idleFor(7);
        VerifyRealnameDialog dialog = realNameDialog();
        // The post-login prompt keeps its ll_realname_view section hidden.
        assertEquals(View.GONE, dialog.findViewById(ResourceUtil.getId(game, "ll_realname_view")).getVisibility());
        fill(dialog, "et_realname", "张三");
        fill(dialog, "et_idcard", "110101199001011234");
        press(dialog, "btn_confirm");
        waitForToast("实名认证成功");
        assertFalse(dialog.isShowing());
        assertEquals(1, AccountManager.get().getUser().getIs_idauth());
        // After verifying, the SDK also sends check_under_age_action. The wait passes only once
        // that request is recorded.
        TestSupport.waitFor(() -> server.lastRequest("check_under_age_action") != null);
    }

    /** A pending verification is queried again 20 s later and then counts as verified. */
    @Test
    public void pendingRealNameIsQueriedAfter20s() {
        saved("tom004", "secret4");
        // The server answers the verification as pending. is_idauth therefore stays 0 and a second
        // query is scheduled.
        server.setIdAuthPending(true);
        bridge.loginAndroidSdk();
        waitForOnLogin(game);
        TestSupport.idleFor(7);
        VerifyRealnameDialog dialog = realNameDialog();
        fill(dialog, "et_realname", "李四");
        fill(dialog, "et_idcard", "110101199001011234");
        press(dialog, "btn_confirm");
        waitForToast("正在查询认证，稍后会有提示");
        assertFalse(dialog.isShowing());
        assertEquals(0, AccountManager.get().getUser().getIs_idauth());

        // Switched back before the query runs, so the query reports the user as verified.
        server.setIdAuthPending(false);
        // No id_auth_query is sent within 19 s. The 20th second sends it, and only then does the
        // user count as verified.
        TestSupport.idleFor(19);
        assertNull(server.lastRequest("id_auth_query"));
        TestSupport.idleFor(1);
        waitForToast("实名验证成功");
        assertEquals(1, AccountManager.get().getUser().getIs_idauth());
    }

    /** An unverified player gets the dialog before pay, and as a guest when the play time is up; the guest's way out logs out. */
    @Test
    public void realNameBeforePayAndForGuest() {
        // Gives the guest sixty seconds of play time, which idleFor(60) below uses up.
        server.setSetting("guest_remaining_time", 60);
        // Robolectric binds no service by itself: hand SdkCore's bind the play-time service's binder.
        Intent timer = new Intent(game, GameTimeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(timer,
                new ComponentName(game, GameTimeService.class), Robolectric.setupService(GameTimeService.class).onBind(timer));
        saved("tom005", "secret5");
        bridge.loginAndroidSdk();
        waitForOnLogin(game);
        TestSupport.idleFor(7);
        // Declining the prompt leaves the user unverified for the pay and guest checks that
        // follow.
        press(realNameDialog(), "btn_cancel");

        bridge.enterServerAndroidSdk("r1", "role1", "3", "s1", "server1");
        bridge.payAndroidSdk("6", "cp-1", "gems", "p1", "s1", "");
        settle();
        VerifyRealnameDialog pay = realNameDialog();
        assertEquals("根据国家相关法规，在充值前需要您进行实名认证", TestSupport.text(pay, "tips"));
        // Pay by an unverified user stops at the prompt, before any checkindulege request is sent.
        assertNull(server.lastRequest("checkindulege"));
        press(pay, "btn_cancel");

        TestSupport.idleFor(60);
        VerifyRealnameDialog guest = realNameDialog();
        assertEquals("您当前为游客模式，体验时间已用完，请完成实名认证后继续游戏。", TestSupport.text(guest, "tips"));
        // In the guest case the cancel button is relabelled, and pressing it logs out: the page
        // gets onLogout and the user is cleared.
        assertEquals("退出登录", TestSupport.text(guest, "btn_cancel"));
        press(guest, "btn_cancel");
        assertEquals("javascript:YpUtil.onLogout()", TestSupport.lastUrl(game));
        assertNull(AccountManager.get().getUser());
    }

    /** The RealnameView screen in UserActivity verifies the user. */
    @Test
    public void realNameScreenVerifies() throws Exception {
        saved("tom006", "secret6");
        bridge.loginAndroidSdk();
        waitForOnLogin(game);
        // Called directly, showVerifyRealName starts UserActivity on RealNameView instead of
        // showing the dialog.
        AccountManager.get().showVerifyRealName(game);
        UserActivity screen = accountScreen(game, UserViewEnum.RealNameView);
        assertEquals(View.GONE, view(screen, "ll_realname_dialog").getVisibility());
        type(screen, "reanname", "王五");
        type(screen, "idcard", "110101199001011234");
        type(screen, "realphone", "13800000003");
        tap(screen, "submit");
        // Polls until the server's reply marks the user verified. The request sent is id_auth_v2,
        // carrying real_name.
        TestSupport.waitFor(() -> AccountManager.get().getUser().getIs_idauth() == 1);
        assertEquals("王五", server.lastRequest("id_auth_v2").getString("real_name"));
        tap(screen, "close");
        assertTrue(screen.isFinishing());
    }

    /** The welcome bar's switch logs out (the page hears it, the float button goes); the next login shows the login screen. */
    @Test
    public void switchOnWelcomeBarLogsOut() {
        saved("tom007", "secret7");
        bridge.loginAndroidSdk();
        waitForOnLogin(game);
        TestSupport.idleFor(1);
        assertEquals(1, floatButtons(game));
        PopupWindow welcome = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // Clicks the popup's view directly, because the popup is not the UserBaseView that tap
        // looks in.
        welcome.getContentView().findViewById(ResourceUtil.getId(game, "swit")).performClick();
        assertEquals("javascript:YpUtil.onLogout()", TestSupport.lastUrl(game));
        assertFalse(welcome.isShowing());
        assertEquals(0, floatButtons(game));
        assertNull(AccountManager.get().getUser());

        // After the switch's logout, the next login opens LoginView rather than logging in
        // silently.
        bridge.loginAndroidSdk();
        settle();
        accountScreen(game, UserViewEnum.LoginView);
    }
}
