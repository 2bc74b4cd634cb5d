package com.milero.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.game.TestSupport;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.util.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/** Helpers of the account job tests: a fresh process state, the game and its bridge, the account screens. */
final class AccountFlow {

    private AccountFlow() {
    }

    /** Runs what the bridge posted to the main looper. */
    static void settle() {
        // The bridge's work runs as posted tasks; one second of looper time lets them finish
        // before the test looks.
        TestSupport.idleFor(1);
    }

    /** The account screen the game started, on the view it asked for. */
    static UserActivity accountScreen(H5GameActivity game, UserViewEnum expected) {
        // Takes the intent off the started queue, so a second call sees the next start. A null
        // here fails with an exception, not an assertion.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expected, intent.getSerializableExtra("viewenum"));
        // setup() runs create through resume, so the screen's views exist for the helpers below.
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    /** The view UserActivity shows now. */
    static UserBaseView shown(UserActivity screen) {
        // The screen's views are siblings under main_activity, and the shown one is the first
        // visible child. This gives null if none is visible, and view() then throws.
        ViewGroup main = screen.findViewById(ResourceUtil.getId(screen, "main_activity"));
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (UserBaseView) main.getChildAt(i);
            }
        }
        return null;
    }

    static <T extends View> T view(UserActivity screen, String idName) {
        return shown(screen).findViewById(ResourceUtil.getId(screen, idName));
    }

    static void type(UserActivity screen, String idName, String text) {
        ((TextView) view(screen, idName)).setText(text);
    }

    static String text(UserActivity screen, String idName) {
        return ((TextView) view(screen, idName)).getText().toString();
    }

    /** A tap on the shown view; the views drop a second tap within 500 ms, as a player's would be. */
    static void tap(UserActivity screen, String idName) throws InterruptedException {
        // 510 ms keeps each tap just past the 500 ms window, so back-to-back helper taps are never
        // dropped.
        Thread.sleep(510);
        view(screen, idName).performClick();
    }

    static void waitForToast(String text) {
        // String.valueOf turns a missing toast or URL into "null", so the check can't throw while
        // waiting.
        TestSupport.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Waits until the page got YpUtil.onLogin and returns that call. */
    static String waitForOnLogin(H5GameActivity game) {
        TestSupport.waitFor(() -> String.valueOf(TestSupport.lastUrl(game)).startsWith("javascript:YpUtil.onLogin"));
        return TestSupport.lastUrl(game);
    }

    /** Float buttons on the game's window. */
    static long floatButtons(H5GameActivity game) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        // Counts only MyFloatView windows; the welcome bar and dialogs don't add to it.
        return wm.getViews().stream().filter(v -> v instanceof MyFloatView).count();
    }
}
