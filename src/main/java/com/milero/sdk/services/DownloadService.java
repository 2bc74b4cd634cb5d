package com.milero.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.milero.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the update apk) into the app's own storage and reports the progress to
 * UpdateDialog through broadcasts to this package.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "start".equals(intent.getStringExtra("flag"))
                && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            final String url = intent.getStringExtra("url");
            final String fileType = intent.getStringExtra("filetype");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, fileType);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download(String url, String fileType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            File file = new File(getDownloadDir(), fileName(url, fileType));
            long total = conn.getContentLength();
            long done = 0;
            int lastProgress = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        sendProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (lastProgress != 100) {
                sendProgress(100);
            }
            Intent success = new Intent("ppa_download_success");
            success.putExtra("filePath", file.getAbsolutePath());
            send(success);
        } catch (Exception e) {
            LogUtil.e("download fail: " + e);
            send(new Intent("ppa_download_fail"));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The app's external files dir (shared through the FileProvider), or its internal one when
     * there is no external storage.
     */
    private File getDownloadDir() {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * The last segment of the URL path, with the "filetype" suffix (e.g. ".apk") when it lacks it.
     */
    private static String fileName(String url, String fileType) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        if (!TextUtils.isEmpty(fileType) && !name.endsWith(fileType)) {
            name += fileType;
        }
        return name;
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent("ppa_download_progress");
        intent.putExtra("progress", progress);
        send(intent);
    }

    private void send(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
