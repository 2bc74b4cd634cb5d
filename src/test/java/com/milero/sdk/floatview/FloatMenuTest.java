/*
 * Drives the float button that appears after login, using the stub server for every request. Each
 * test opens the button's menu, reads the labels in its grid and clicks items. Those items bind,
 * unbind and verify a phone, change a password, verify a real name, and open the announcement, the
 * red-envelope page and customer-service entries. openMenu taps the half-hidden button twice with
 * Choreographer frames paused and the main looper advanced by hand, so slide animations run at
 * clock speed and the second tap lands on the shown button. Menu contents follow the account and
 * the server config, so each test sets config first, then starts the game and logs in.
 */
package com.milero.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.game.H5GameActivity;
import com.milero.game.TestSupport;
import com.milero.sdk.GameSteps;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.AnnouncementDialog;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The float button after login, its menu and the menu's items against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private GameServerStub server;
    /**
     * Set by each test before any helper runs; setText, text, submitWithCode, openMenu and
     * floatButton resolve ids and windows through it.
     */
    private H5GameActivity game;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void accountItemsChangePasswordBindUnbindAndVerify() {
        game = TestSupport.startGame();
        GameSteps.login(server, game, "float01");
        GridView menu = openMenu();
        // A new account shows bind and verify items; without the sdk_type config the red-envelope
        // item seen in the next test is absent.
        assertEquals(Arrays.asList("修改密码", "绑定手机", "实名认证", "公告"), items(menu));
        click(menu, "修改密码");  // no bound phone: it leads to binding
        CommonDialog toBind = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("确认跳转绑定手机？", TestSupport.text(toBind, "title"));
        // Confirming opens the bind-phone popup that submitWithCode then fills.
        toBind.findViewById(ResourceUtil.getId(game, "right")).performClick();
        String phone = "13800000001";
        // Binding needs only the phone and the code, so no password is passed.
        submitWithCode(phone, null);
        TestSupport.waitFor(() -> AccountManager.get().getUser().getIs_bindphone() == 1);
        assertEquals(phone, AccountManager.get().getUser().getUser_phone());

        // With a phone now bound the same item opens the password form, and the code goes to the
        // bound phone, so no phone is typed.
        click(openMenu(), "修改密码");
        submitWithCode(null, "newpw888");
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        click(openMenu(), "实名认证");
        View realname = latestPopup().getContentView();
        setText(realname, "et_realname", "张三");
        setText(realname, "et_idcard", "110101199001011234");
        realname.findViewById(ResourceUtil.getId(game, "btn_confirm")).performClick();
        TestSupport.waitFor(() -> AccountManager.get().getUser().getIs_idauth() == 1);
        // After real-name verification the grid drops the verify item, shows unbind instead of
        // bind, and the auth badge beside the grid becomes invisible.
        menu = openMenu();
        assertEquals(Arrays.asList("修改密码", "解绑手机", "公告"), items(menu));
        assertEquals(View.INVISIBLE, ((View) menu.getParent()).findViewById(ResourceUtil.getId(game, "auth")).getVisibility());

        click(menu, "解绑手机");
        // Unbinding sends a new code to the same phone, which is entered again.
        submitWithCode(phone, null);
        TestSupport.waitFor(() -> AccountManager.get().getUser().getIs_bindphone() == 0);
        assertEquals(Arrays.asList("修改密码", "绑定手机", "公告"), items(openMenu()));

        menu = openMenu();
        // The check box switches the grid to its service tab, which holds the online-service and
        // public-account items.
        toggle(menu);
        assertEquals(Arrays.asList("在线客服", "公众号"), items(menu));
        click(menu, "在线客服");
        // With no customer-service number configured the click only shows a toast.
        TestSupport.waitFor(() -> "未配置qq客服号码！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void activityItemsRedEnvelopeAnnouncementCustomerServiceAndWeChat() throws Exception {
        // Config set before startGame so it reaches the SDK at launch; sdk_type 3 puts the
        // red-envelope item first and qq_customer supplies the chat number.
        server.setConfig("sdk_type", 3);
        server.setConfig("qq_customer", "12345");
        game = TestSupport.startGame();
        GameSteps.login(server, game, "float02");
        GridView menu = openMenu();
        assertEquals(Arrays.asList("活动红包", "修改密码", "绑定手机", "实名认证", "公告"), items(menu));
        click(menu, "公告");
        AnnouncementDialog notice = TestSupport.shownDialog(AnnouncementDialog.class);
        assertEquals("游戏公告", TestSupport.text(notice, "title"));
        assertEquals("欢迎来到游戏，新服今日开启。", TestSupport.text(notice, "content"));

        click(openMenu(), "活动红包");
        // Before a server is entered the red-envelope item only shows a toast; afterwards it
        // starts FloatWebViewActivity with the page URL as an extra.
        TestSupport.waitFor(() -> "未登录服务器不能打开红包页面".equals(ShadowToast.getTextOfLatestToast()));
        GameSteps.enterServer(game);
        click(openMenu(), "活动红包");
        Intent page = shadowOf(game).getNextStartedActivity();
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/activity/index.html?"));
        // The query is split by hand on & and the first =, keeping values undecoded, so role_id=r1
        // gives r1.
        Map<String, Object> query = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("r1", query.get("role_id"));
        assertEquals(AccountManager.get().getUid(), query.get("user_id"));
        // The sign is taken out of the map before createSign runs over the remaining fields, which
        // checks the URL's sign was computed from exactly those fields.
        assertEquals(query.remove("sign"), CommonRequestInfo.createSign(query));
        FloatWebViewActivity web = Robolectric.buildActivity(FloatWebViewActivity.class, page).setup().get();
        // The activity's WebView is the first child of webviewLayout; its last loaded URL must be
        // the intent's URL unchanged.
        WebView view = (WebView) ((ViewGroup) web.findViewById(ResourceUtil.getId(web, "webviewLayout"))).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Fetching the URL from the server shows the role and server ids from the query rendered
        // into the page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("角色 r1 / 服务器 s1"));
        }

        menu = openMenu();
        toggle(menu);
        click(menu, "在线客服");
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The configured number 12345 becomes the uin parameter of a chat URI opened with
        // ACTION_VIEW.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", chat.getDataString());
        menu = openMenu();
        toggle(menu);
        click(menu, "公众号");
        assertEquals("示例服务号", text(latestPopup().getContentView(), "text2"));
    }

    @Test
    public void menuFollowsAnnouncementAndCustomerServiceConfig() {
        // The notice setting holds one popup, for game_id 2002; with it the menu shows no
        // announcement item.
        JSONObject other = JSONObject.parseObject("{\"popup\":[{\"game_id\":\"2002\",\"title\":\"t\",\"content\":\"c\"}]}");
        server.setSetting("notice", other);
        // A qq_customer value that is a URL is opened as the intent's data as it stands, not built
        // into a chat URI.
        server.setConfig("qq_customer", server.baseUrl() + "/kf");
        game = TestSupport.startGame();
        GameSteps.login(server, game, "float03");
        GridView menu = openMenu();
        assertEquals(Arrays.asList("修改密码", "绑定手机", "实名认证"), items(menu));
        toggle(menu);
        click(menu, "在线客服");
        assertEquals(server.baseUrl() + "/kf", shadowOf(game).getNextStartedActivity().getDataString());

        menu = openMenu();
        toggle(menu);
        click(menu, "公众号");
        View wx = latestPopup().getContentView();
        assertEquals("游戏客服公众号", text(wx, "text2"));
        // Copy puts the default public-account text on the clipboard and then shows a CommonDialog
        // reminder.
        wx.findViewById(ResourceUtil.getId(game, "btn_copy")).performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游戏客服公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制提醒", TestSupport.text(TestSupport.shownDialog(CommonDialog.class), "title"));
    }

    /** The red-envelope page's alert is answered; a button held after a tap at the visible edge stays under the finger. */
    @Test
    public void pageAlertIsAnsweredAndHeldButtonStays() {
        server.setConfig("sdk_type", 3);
        game = TestSupport.startGame();
        GameSteps.login(server, game, "float04");
        GameSteps.enterServer(game);
        click(openMenu(), "活动红包");
        FloatWebViewActivity web = Robolectric.buildActivity(FloatWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(ResourceUtil.getId(web, "webviewLayout"))).getChildAt(0);
        // A one-element array lets the lambda record whether the chrome client confirmed or
        // cancelled the alert.
        boolean[] confirmed = {false};
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "hi", new JsResult(result -> confirmed[0] = result.getResult()));
        assertTrue(confirmed[0]);

        openMenu();  // its second tap lands on the button resting at the visible left edge
        MyFloatView button = floatButton();
        // With frames paused the snap animation moves only as the looper clock is advanced, and
        // 100 ms in leaves the button still sliding when the finger goes down.
        ShadowChoreographer.setPaused(true);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The finger goes down mid-snap, drags the button to (400, 400) and stays there.
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 400, 0));
            // Two seconds lets anything left of the snap run out; the button must not be pulled
            // back to an edge.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The window x is the touch x of 400 minus half the measured width, so an 80-pixel
            // button sits at x 360.
            assertEquals(400 - button.getMeasuredWidth() / 2, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        } finally {
            // ShadowChoreographer's pause is static, so it is always undone, or later code in this
            // sandbox would get no frames.
            ShadowChoreographer.setPaused(false);
        }
    }

    /** Fills the shown person popup: phone (if given), the code the stand-in sent, the password (if given); submits. */
    private void submitWithCode(String phone, String password) {
        // Works on the popup shown last, so it must be called right after the click that opened
        // the form.
        View popup = latestPopup().getContentView();
        if (phone != null) {
            setText(popup, "et_phone", phone);
        }
        // With no phone typed the code is expected at the account's bound phone.
        String to = phone != null ? phone : AccountManager.get().getUser().getUser_phone();
        // The earlier code is kept so the wait ends only on a new code sent by this click, not on
        // one from a previous step.
        String before = server.lastCode(to);
        popup.findViewById(ResourceUtil.getId(game, "codebutton")).performClick();
        TestSupport.waitFor(() -> server.lastCode(to) != null && !server.lastCode(to).equals(before));
        setText(popup, "et_verifyvode", server.lastCode(to));
        if (password != null) {
            setText(popup, "et_password", password);
        }
        popup.findViewById(ResourceUtil.getId(game, "btn_enter")).performClick();
    }

    private void setText(View root, String id, String text) {
        ((TextView) root.findViewById(ResourceUtil.getId(game, id))).setText(text);
    }

    private String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceUtil.getId(game, id))).getText().toString();
    }

    /** Taps the float button as a player does: a tap on the half-hidden button slides it out, the next opens the menu. */
    private GridView openMenu() {
        // The two-second idle lets the button settle half-hidden at the edge, which the assertion
        // below requires before the first tap.
        MyFloatView button = floatButton();
        TestSupport.idleFor(2);
        // Frames follow the clock, so the button's slide animations take their real time.
        ShadowChoreographer.setPaused(true);
        try {
            assertTrue(button.isHideInEdge());
            tap(button);
            // Four 100 ms steps give the slide-out time to run before the second tap opens the
            // menu.
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            tap(button);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        // The grid lives in the popup's content view; its parent also holds the tab check box and
        // the auth badge used elsewhere.
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(ResourceUtil.getId(game, "activity_grid"));
    }

    private MyFloatView floatButton() {
        // Scans the views the shadow window manager holds and keeps the last MyFloatView, or null
        // when none has been added yet.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        MyFloatView button = null;
        for (View v : wm.getViews()) {
            if (v instanceof MyFloatView) {
                button = (MyFloatView) v;
            }
        }
        return button;
    }

    /**
     * A down and an up 50 ms apart at (20, 20) in the view's own coordinates, with no movement
     * between them.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The labels of the menu's grid. */
    static List<String> items(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item view is built fresh from the adapter with no convertView, so labels come
            // from the adapter's data; an empty adapter gives an empty list.
            View item = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) item.findViewById(ResourceUtil.getId(grid.getContext(), "activity_text"))).getText().toString());
        }
        return labels;
    }

    static void click(GridView grid, String label) {
        // A missing label fails with the label as the message; the click passes a null view and
        // the position as both position and id.
        int position = items(grid).indexOf(label);
        assertTrue(label, position >= 0);
        grid.performItemClick(null, position, position);
    }

    /**
     * Flips the check box beside the grid that switches it between the account items and the
     * service items.
     */
    static void toggle(GridView grid) {
        ((CheckBox) ((View) grid.getParent()).findViewById(ResourceUtil.getId(grid.getContext(), "check_view"))).toggle();
    }
}
