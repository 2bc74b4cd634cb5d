/*
 * Checks the refusals and fallbacks under the account jobs. Each test reaches a screen through the
 * bridge and feeds one bad input, then expects a refusal toast with no request of that api type
 * recorded by GameServerStub. Other tests check how login and back behave when the server refuses
 * or no listener is set. Setup and teardown match AccountJobsTest. refused() is the shared check;
 * it settles after the tap, so a toast posted to the main looper is already the latest when it is
 * read.
 */
package com.milero.sdk.user;

import static com.milero.sdk.user.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.game.H5WebInterface;
import com.milero.game.TestSupport;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: each input check's refusal, the stand-in's refusal, the fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private GameServerStub server;
    private H5GameActivity game;
    private H5WebInterface bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        server = TestSupport.startServer();
        game = TestSupport.startGame();
        bridge = TestSupport.bridge(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Nothing is saved after freshProcess, so login opens quick register, the way into every other
     * screen in these tests.
     */
    private UserActivity quickRegisterScreen() {
        bridge.loginAndroidSdk();
        settle();
        return accountScreen(game, UserViewEnum.RegisterQuickView);
    }

    /** Taps and expects the refusal toast, with no request of that apitype sent. */
    private void refused(UserActivity screen, String button, String toast, String apitype) throws Exception {
        tap(screen, button);
        // Without the settle, the latest toast could still be an earlier one.
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest(apitype));
    }

    @Test
    public void loginScreenRefusesEmptyAccountAndShortPassword() throws Exception {
        UserActivity screen = quickRegisterScreen();
        tap(screen, "back_to_login");
        // The first refusal is for the empty account. Once the account is filled, a five-digit
        // password fails the 6 to 32 length rule.
        refused(screen, "btn_enter", "请输入账号或手机号", "login");
        type(screen, "et_account", "tom001");
        type(screen, "et_password", "12345");
        refused(screen, "btn_enter", "请输入6~32位密码", "login");
    }

    @Test
    public void quickRegisterRefusesUntickedProtocol() throws Exception {
        UserActivity screen = quickRegisterScreen();
        ((CheckBox) view(screen, "cb_select")).setChecked(false);
        refused(screen, "btn_enter", "请勾选同意用户协议", "register");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void phoneRegisterRefusesWrongPhoneAndMissingCode() throws Exception {
        UserActivity screen = quickRegisterScreen();
        tap(screen, "tv_phone_register");
        // Seven digits fail the 11-digit length check. Eleven digits starting with 2 pass the
        // length check but fail the number rule.
        type(screen, "et_phone", "1380000");
        refused(screen, "btn_find_account_pas", "请输入11位的手机号", "send_code");
        type(screen, "et_phone", "23800000001");
        refused(screen, "btn_find_account_pas", "手机号码不符合规则", "send_code");

        type(screen, "et_phone", "13800000001");
        tap(screen, "btn_find_account_pas");
        waitForToast("请求验证码成功！");
        type(screen, "et_passwd", "phonepw1");
        ((CheckBox) view(screen, "cb_select")).setChecked(true);
        // The code was sent and the box is ticked, but et_verifyvode is empty, so the register is
        // refused.
        refused(screen, "btn_register", "请输入验证码", "register");
    }

    @Test
    public void realNameRefusesBadIdNumber() {
        AccountManager.get().saveAccount(server.addAccount("tom010", "secret0"), "tom010", "secret0", "0", "tom010", 0);
        bridge.loginAndroidSdk();
        waitForOnLogin(game);
        TestSupport.idleFor(7);
        VerifyRealnameDialog dialog = TestSupport.shownDialog(VerifyRealnameDialog.class);
        ((TextView) dialog.findViewById(ResourceUtil.getId(game, "et_realname"))).setText("张三");
        ((TextView) dialog.findViewById(ResourceUtil.getId(game, "et_idcard"))).setText("1101011990");
        dialog.findViewById(ResourceUtil.getId(game, "btn_confirm")).performClick();
        settle();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("id_auth_v2"));
        assertTrue(dialog.isShowing());
    }

    /** The stand-in refuses the saved password: the silent login falls back to the login screen. */
    @Test
    public void refusedAutoLoginFallsBackToLoginScreen() {
        server.addAccount("tom011", "rightpw1");
        // The stored password differs from the server's, so the silent login shows the server's
        // refusal and then opens LoginView with the name filled in.
        AccountManager.get().saveAccount("100099", "tom011", "wrongpw1", "0", "tom011", 0);
        bridge.loginAndroidSdk();
        waitForToast("密码错误");
        settle();
        UserActivity screen = accountScreen(game, UserViewEnum.LoginView);
        assertEquals("tom011", text(screen, "et_account"));
        assertFalse(String.valueOf(TestSupport.lastUrl(game)).contains("onLogin"));
        // No user is kept after the refused login.
        assertNull(AccountManager.get().getUser());
    }

    /** Back on an account screen reports CANCEL to the game. */
    @Test
    public void backOnAccountScreenCancelsLogin() {
        UserActivity screen = quickRegisterScreen();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back finishes the screen and logs the cancel message under the ypsdk tag.
        assertTrue(ShadowLog.getLogsForTag("ypsdk").stream().anyMatch(l -> "登录取消".equals(l.msg)));
    }

    /** A password holding '|' logs in, and the login's token is kept. */
    @Test
    public void passwordWithPipeLogsIn() {
        String uid = server.addAccount("tom012", "pw|123456");
        // The '|' must survive both the local store and the silent login.
        AccountManager.get().saveAccount(uid, "tom012", "pw|123456", "0", "tom012", 0);
        bridge.loginAndroidSdk();
        assertTrue(waitForOnLogin(game).startsWith("javascript:YpUtil.onLogin('" + uid + "','"));
        // The logged-in user's session id equals the token kept in shared preferences.
        assertEquals(AccountManager.get().getUser().getSession_id(), AccountManager.get().getTokenFromSharedPreferences());
    }

    /** On an xhdpi screen the phone register's 1dp underline is 2px; back with no SDK listener set just closes the screen. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void underlineKeepsItsDpAndBackWithoutListenerCloses() throws Exception {
        UserActivity screen = quickRegisterScreen();
        tap(screen, "tv_phone_register");
        View line = view(screen, "tv_service_detail").findViewById(ResourceUtil.getId(screen, "v_line"));
        // xhdpi has density 2, so the 1dp line is 2 px high.
        assertEquals(2, line.getLayoutParams().height);

        // With the listener null, back must still finish the screen instead of failing while it
        // reports the cancel.
        SdkCore.get().setYPSdkListener(null);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
