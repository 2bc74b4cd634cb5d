/*
 * Opens, one after another on a logged-in game, SDK views and dialogs that the app itself never
 * opens, and checks that each finds its layout resources and reacts to its buttons. Pop views are
 * found by the tag they set in the decor view, dialogs through TestSupport.shownDialog, and
 * float-window popups as Robolectric's latest PopupWindow, so each check reads the view opened
 * just before it. After the server stops, two fragments are attached to a bare FragmentActivity
 * only to prove their views inflate.
 */
package com.milero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.game.GameFragment;
import com.milero.game.H5GameActivity;
import com.milero.game.LoginFragment;
import com.milero.game.TestSupport;
import com.milero.sdk.floatview.FloatWindowViewPerson;
import com.milero.sdk.floatview.FloatWindowViewServer;
import com.milero.sdk.user.view.LoginQuickView;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.InvalidLoginDialog;
import com.milero.sdk.view.popview.QrCodePopView;
import com.milero.sdk.view.popview.YPToast;
import com.milero.stub.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK views no code of this app calls open with their resources when called. */
@RunWith(RobolectricTestRunner.class)
public class UnusedViewsTest {

    @Test
    public void viewsWithNoCallerOpenWithTheirResources() throws Exception {
        // The try/finally stops the server even when an assertion fails; the fragment checks after
        // it need no server.
        GameServerStub server = TestSupport.startServer();
        try {
            H5GameActivity game = TestSupport.startGame();
            GameSteps.login(server, game, "views01");
            TestSupport.idleFor(5);  // the welcome bar has gone

            AtomicBoolean switched = new AtomicBoolean();
            // The callback handed to LoginQuickView is what its switch button runs, so the flag
            // shows the click reached it.
            new LoginQuickView(game, () -> switched.set(true)).show();
            View quick = shown(game, "LoginQuickView");
            assertEquals("views01", text(quick, "name"));
            quick.findViewById(ResourceUtil.getId(game, "swit")).performClick();
            assertTrue(switched.get());

            // A small blank bitmap is enough, since the check is only that QrCodePopView shows the
            // same bitmap it was given.
            Bitmap qr = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            new QrCodePopView(game, qr).show();
            View code = shown(game, "QrCodePopView");
            ImageView image = code.findViewById(ResourceUtil.getId(game, "image"));
            assertEquals(qr, ((BitmapDrawable) image.getDrawable()).getBitmap());
            code.findViewById(ResourceUtil.getId(game, "close")).performClick();
            // One second lets the close take effect before the tag lookup is expected to find
            // nothing.
            TestSupport.idleFor(1);
            assertNull(game.getWindow().getDecorView().findViewWithTag("QrCodePopView"));

            // The toast's view is tagged XaiToast, not YPToast; after showToast(0) a four-second
            // idle must leave that tag absent from the decor view.
            new YPToast(game, "提示文字").showToast(0);
            assertEquals("提示文字", text(shown(game, "XaiToast"), "content"));
            TestSupport.idleFor(4);
            assertNull(game.getWindow().getDecorView().findViewWithTag("XaiToast"));

            // InvalidLoginDialog appears as a CommonDialog, so it is found by that class; its
            // right button makes the game's web view load the JavaScript logout call.
            new InvalidLoginDialog(game).show();
            CommonDialog invalid = TestSupport.shownDialog(CommonDialog.class);
            assertEquals("登录失效", TestSupport.text(invalid, "title"));
            invalid.findViewById(ResourceUtil.getId(game, "right")).performClick();
            assertEquals("javascript:YpUtil.onLogout()", TestSupport.lastUrl(game));

            // The constructor alone shows the person popup, which is then read back as the latest
            // PopupWindow; three grid items are expected for this account.
            new FloatWindowViewPerson(game, false);
            GridView grid = latestPopup().getContentView().findViewById(ResourceUtil.getId(game, "gridview"));
            assertEquals(3, grid.getAdapter().getCount());
            grid.performItemClick(null, 0, 0);  // change password without a phone: the way to binding
            assertEquals("确认跳转绑定手机？", TestSupport.text(TestSupport.shownDialog(CommonDialog.class), "title"));

            FloatWindowViewServer.show(game);
            View service = latestPopup().getContentView();
            assertEquals("在线客服", text(service, "online"));
            assertEquals("公众号", text(service, "publicnum"));
            // Clicking the public-account item opens another popup, so latestPopup is read again
            // rather than reusing the service view.
            service.findViewById(ResourceUtil.getId(game, "publicnum")).performClick();
            assertEquals("游戏客服公众号", text(latestPopup().getContentView(), "text2"));
        } finally {
            server.stop();
        }

        // commitNow attaches each fragment at once, so its view exists when asserted, and replace
        // swaps out the fragment from the previous pass.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (Fragment fragment : new Fragment[]{new GameFragment(), new LoginFragment()}) {
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            assertNotNull(fragment.getView());
        }
    }

    /**
     * Idles one second first so a view shown by a posted task is attached before the tag search; a
     * missing view fails with the tag as the message.
     */
    private static View shown(H5GameActivity game, String tag) {
        TestSupport.idleFor(1);
        View view = game.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull(tag, view);
        return view;
    }

    /**
     * Resolves the id through the root view's own context, so it works for any view passed in.
     */
    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceUtil.getId(root.getContext(), id))).getText().toString();
    }

    /**
     * Robolectric tracks popups for the whole application, so this is whichever PopupWindow was
     * shown last anywhere.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
