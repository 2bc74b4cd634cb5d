/*
 * Follows an app update from SdkCore.update through UpdateDialog's confirmation and
 * DownloadService's download from the stub server, ending at the install intent. A second test
 * checks the broadcast sent when a download fails. The download intent captured from the dialog is
 * pointed at the stub server and run with Robolectric's ServiceController, because Robolectric
 * only records started services. The install step first sends the player to the unknown-sources
 * setting and continues only when that settings activity returns its result.
 */
package com.milero.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.milero.game.H5GameActivity;
import com.milero.game.TestSupport;
import com.milero.sdk.GameSteps;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.UpdateDialog;
import com.milero.stub.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SdkCore.update() → UpdateDialog → DownloadService from the stand-in → InstallGameManager's installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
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
    public void updateDownloadsWithProgressAndStartsTheInstaller() {
        H5GameActivity game = TestSupport.startGame();
        SdkCore.get().update();
        UpdateDialog dialog = TestSupport.shownDialog(UpdateDialog.class);
        int flags = 0;
        // ORs the flags of every receiver registered for ppa_download_success, so the assertion
        // holds if any such registration used RECEIVER_NOT_EXPORTED.
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            flags |= r.intentFilter.hasAction("ppa_download_success") ? r.flags : 0;
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
        dialog.findViewById(ResourceUtil.getId(game, "update")).performClick();
        // Not on Wi-Fi: the player confirms downloading over the mobile network.
        CommonDialog confirm = TestSupport.shownDialog(CommonDialog.class);
        assertEquals("确认下载", TestSupport.text(confirm, "title"));
        confirm.findViewById(ResourceUtil.getId(game, "right")).performClick();
        // Confirming starts DownloadService with the update URL from the config; Robolectric
        // records the start without running the service.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://res.example/android/app.apk", download.getStringExtra("url"));
        download.putExtra("url", server.baseUrl() + "/download/app.apk");  // the stand-in instead of the named host
        // startCommand(0, 1) passes no flags and start id 1; the service then downloads and
        // reports progress to the dialog.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        ShadowActivity shadowGame = shadowOf(game);
        // The installer's settings request comes only after the download ends, so once it appears
        // the progress bar reads 100 and the service has stopped itself.
        TestSupport.waitFor(() -> shadowGame.peekNextStartedActivityForResult() != null);
        ProgressBar progress = dialog.findViewById(ResourceUtil.getId(game, "progressbar"));
        assertEquals(100, progress.getProgress());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The installer waits for the player to allow installs from this app.
        ShadowActivity.IntentForResult settings = shadowGame.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // Robolectric queues an activity started for result in the plain started-activity list
        // too, so this reads the same settings intent, whose data names the app's package.
        assertEquals("package:com.tk.rxjh", shadowGame.getNextStartedActivity().getDataString());
        // Install permission is granted before the result arrives, so the installer can go on.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // Another request's result (the SDK's phone-state permission) is not the installer's.
        game.onRequestPermissionsResult(0x11, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // No install intent yet: only the settings result may let the installer continue.
        assertNull(shadowGame.getNextStartedActivity());
        // Returning RESULT_OK for the settings intent makes the installer start the ACTION_VIEW
        // install intent.
        shadowGame.receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowGame.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through a FileProvider content URI, with ext_download naming the
        // directory the file was saved in.
        assertEquals("content://com.tk.rxjh.fileprovider/ext_download/app.apk", install.getDataString());
        File apk = new File(game.getExternalFilesDir(null), "app.apk");
        // 8192 bytes is the length served for app.apk, so a matching length shows the whole body
        // was written.
        assertEquals(8192, apk.length());
    }

    @Test
    public void failedDownloadBroadcastsFailToTheOwnPackageAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        // A copy-on-write list, so the polling loop can read it while the receiver adds to it.
        List<Intent> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter("ppa_download_progress");
        filter.addAction("ppa_download_success");
        filter.addAction("ppa_download_fail");
        // Registered not-exported, so the service's broadcast reaches it only when addressed to
        // this app's package.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The extras match a start request, but the URL names no file.
        Intent start = new Intent(app, DownloadService.class).putExtra("flag", "start")
                .putExtra("url", server.baseUrl() + "/download/").putExtra("filetype", ".apk");  // 404
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // Waits for both the broadcast and the self-stop, then expects one broadcast only: a
        // failure, with no progress before it, addressed to the app's own package.
        TestSupport.waitFor(() -> !received.isEmpty() && shadowOf(service).isStoppedBySelf());
        assertEquals(1, received.size());
        assertEquals("ppa_download_fail", received.get(0).getAction());
        assertEquals("com.tk.rxjh", received.get(0).getPackage());
    }
}
