package com.milero.sdk.util.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;

import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a picture of the current screen (the quick-register credentials) to the gallery.
 */
public class ScreenShotUtil {
    /** Request code of the storage permission asked for below API 29. */
    public static final int REQUEST_CODE_STORAGE = 0x2002;
    /** The capture waiting for the storage permission, kept apart from the finishing activity. */
    private static Bitmap pendingBitmap;
    /**
     * The application context is kept because the activity may be finished before the permission
     * result arrives.
     */
    private static Context appContext;

    /**
     * Captures the window at once (the caller finishes the activity right after), then saves it,
     * asking for the storage permission first where the system needs it.
     */
    public static void cutScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // Not laid out yet, so the decor view has no size to draw.
        if (width <= 0 || height <= 0) {
            // Not laid out yet: lay the window out at the screen size.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        // ARGB_8888 takes 4 bytes per pixel. 1080×1920 is about 8.3 MB, held until saved or
        // refused.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawn now, while the activity still exists.
        decor.draw(new Canvas(bitmap));
        pendingBitmap = bitmap;
        appContext = activity.getApplicationContext();

        // From API 29 the write goes through MediaStore without a storage permission. Below that,
        // WRITE_EXTERNAL_STORAGE is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            save();
        } else {
            // The answer arrives in the activity's onRequestPermissionsResult, which must pass it
            // to this class.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    /**
     * Saves the waiting capture once the storage permission is granted; other codes are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE || pendingBitmap == null) {
            return;
        }
        // Only one permission is requested, so only the first result is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        } else {
            // A refusal drops the capture without saving.
            pendingBitmap = null;
        }
    }

    private static void save() {
        Bitmap bitmap = pendingBitmap;
        // Cleared before writing, so a repeated call cannot save the same capture twice.
        pendingBitmap = null;
        String appName = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        String fileName = "screenshot_" + System.currentTimeMillis() + ".png";
        try {
            OutputStream out;
            File file = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // Saved under Pictures/<app label>.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appName);
                Uri uri = appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out = appContext.getContentResolver().openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
                // The mkdirs result is not checked; a missing folder surfaces as an exception on
                // open and is caught below.
                dir.mkdirs();
                file = new File(dir, fileName);
                out = new FileOutputStream(file);
            }
            try {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed even when compress throws.
                out.close();
            }
            if (file != null) {
                // Lets the gallery list the new picture.
                MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
            }
            ToastUtil.show(appContext, "截图已保存到相册");
        } catch (Exception e) {
            LogUtil.e("screenshot save fail: " + e);
            ToastUtil.show(appContext, "截图保存失败");
        }
    }
}
