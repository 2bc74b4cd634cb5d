/*
 * Runs the play-time service through guest, adult and minor accounts against the stub server,
 * advancing the clock with TestSupport.idleFor. Counted seconds are read back from SharePrefUtil
 * under key_start_game_time and alive events from the server's last event request. Anti-addiction
 * dialogs are read by scanning the dialogs Robolectric recorded as shown. Remaining-time limits
 * are set as server settings before login so that the login reply carries them.
 */
package com.milero.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lib.platform.sdk.YPSdk;
import com.milero.game.H5GameActivity;
import com.milero.game.TestSupport;
import com.milero.sdk.GameSteps;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.view.dialog.FangchenmiDialog;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** GameTimeService while a role plays, the guest and minor limits, check_under_age_action after verification. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {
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
    public void guestPlaysOneTickAMinuteWhileStartedThenGetsTheRealNameDialog() {
        // 120 s of guest time, so the counter reaches the limit after two one-minute ticks.
        server.setSetting("guest_remaining_time", 120);
        ActivityController<H5GameActivity> controller = GameSteps.launchGame();
        H5GameActivity game = controller.get();
        GameSteps.login(server, game, "time01");
        GameSteps.enterServer(game);
        // The player closes the real-name prompt shown 6 s after login.
        TestSupport.idleFor(6);
        VerifyRealnameDialog prompt = TestSupport.shownDialog(VerifyRealnameDialog.class);
        prompt.findViewById(ResourceUtil.getId(game, "btn_cancel")).performClick();

        // The count after 60 s is 60, not 120, which shows one timer runs despite the second
        // start.
        YPSdk.get().onStart(game);  // a second start while running keeps one timer
        TestSupport.idleFor(60);
        TestSupport.waitFor(() -> server.lastRequest("event") != null
                && server.lastRequest("event").getString("data").startsWith("alive\t"));
        assertEquals(60, SharePrefUtil.getLong("key_start_game_time", 0));
        // split with limit -1 keeps trailing empty fields so the indices hold; field 6 is the uid
        // and field 8 the role id.
        String[] alive = server.lastRequest("event").getString("data").split("\t", -1);
        assertEquals(AccountManager.get().getUid(), alive[6]);
        assertEquals("r1", alive[8]);

        // While stopped no ticks count: after 180 s the total is still 60 and the first prompt is
        // still the dialog found.
        controller.pause().stop();
        TestSupport.idleFor(180);
        assertEquals(60, SharePrefUtil.getLong("key_start_game_time", 0));
        assertSame(prompt, TestSupport.shownDialog(VerifyRealnameDialog.class));

        // Restart and resume start the timer again; one more minute brings it to 120, the guest
        // limit, which opens a new real-name dialog with the time-up text and a log-out button.
        controller.restart().resume();
        TestSupport.idleFor(60);
        assertEquals(120, SharePrefUtil.getLong("key_start_game_time", 0));
        VerifyRealnameDialog guest = TestSupport.shownDialog(VerifyRealnameDialog.class);
        assertTrue(guest != prompt && guest.isShowing());
        assertEquals("您当前为游客模式，体验时间已用完，请完成实名认证后继续游戏。", TestSupport.text(guest, "tips"));
        assertEquals("退出登录", TestSupport.text(guest, "btn_cancel"));
    }

    @Test
    public void guestWhoVerifiesAsAnAdultAtTheLoginPromptKeepsPlayingPastTheGuestTime() {
        server.setSetting("guest_remaining_time", 120);
        H5GameActivity game = TestSupport.startGame();
        GameSteps.login(server, game, "time03");
        TestSupport.idleFor(6);
        VerifyRealnameDialog prompt = TestSupport.shownDialog(VerifyRealnameDialog.class);
        // Verifying as an adult makes the SDK send a check_under_age_action request, which the
        // wait below confirms.
        TestSupport.verify(prompt, "110105198806140512");
        TestSupport.waitFor(() -> server.lastRequest("check_under_age_action") != null);
        GameSteps.enterServer(game);

        // 180 s passes the 120 s guest limit.
        TestSupport.idleFor(180);
        // At the guest time the service asks check_under_age_action again (before the mend it ended the game).
        TestSupport.waitFor(() -> !fangchenmi().isEmpty()
                || server.apitypes().stream().filter("check_under_age_action"::equals).count() == 2);
        // The wait ends on either a FangchenmiDialog or the second check, so the assertions
        // decide; the extra second lets a dialog from the check's reply appear.
        TestSupport.idleFor(1);
        assertTrue(fangchenmi().isEmpty());
        assertSame(prompt, TestSupport.shownDialog(VerifyRealnameDialog.class));
        // The player is still logged in under the same account.
        assertEquals("time03", AccountManager.get().getUser().getUser_name());
    }

    @Test
    public void verifiedMinorGetsTheUnderAgeDialogThenIsStoppedAtTheLimitAndByTheAliveReply() {
        H5GameActivity game = TestSupport.startGame();
        GameSteps.login(server, game, "time02");
        TestSupport.idleFor(6);
        // Verifying as a minor makes the server's reply mark the player under age, and the
        // under-age dialog follows.
        TestSupport.verify(TestSupport.shownDialog(VerifyRealnameDialog.class), "110101201501011234");
        TestSupport.waitFor(() -> TestSupport.shownDialog(FangchenmiDialog.class) != null);
        FangchenmiDialog underAge = TestSupport.shownDialog(FangchenmiDialog.class);
        assertEquals("根据国家防沉迷规定，未成年人仅可在规定时段进行游戏。", TestSupport.text(underAge, "content"));
        underAge.findViewById(ResourceUtil.getId(game, "ok")).performClick();  // logs out
        TestSupport.waitFor(() -> AccountManager.get().getUser() == null);

        // The 60 s minor allowance and notice_popup_minor are set before the second login so its
        // reply carries both.
        server.setSetting("minor_remaining_time", 60);
        assertEquals(0, GameSteps.login(server, game, "time02").getIs_adult());
        server.setSetting("notice_popup_minor", "alive -4001");
        GameSteps.enterServer(game);
        TestSupport.idleFor(60);
        // Three dialogs in all: the under-age one from earlier, then the limit dialog and the one
        // with the alive reply's text, which may come in either order and so are compared as a
        // set.
        TestSupport.waitFor(() -> fangchenmi().size() == 3);
        // The limit reached (from the login's remaining_time and notice_popup) and the alive reply's -4001.
        assertEquals(new HashSet<>(Arrays.asList("根据国家防沉迷规定，您今日的游戏时间已用完。", "alive -4001")),
                new HashSet<>(fangchenmi().subList(1, 3)));
    }

    /**
     * Collects the content text of every FangchenmiDialog Robolectric has recorded as shown in
     * this test, in the order shown.
     */
    private static List<String> fangchenmi() {
        List<String> contents = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FangchenmiDialog) {
                contents.add(TestSupport.text(d, "content"));
            }
        }
        return contents;
    }
}
