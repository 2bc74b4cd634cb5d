package com.milero.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen, window and unit helpers for the SDK's views.
 */
public class SystemUtils {

    public static int dpToPx(int dp, View view) {
        float density = view.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for positive values. 5dp at density 1.5 is 7.5, which gives
        // 8.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding back. 100px at density 3 is 33.3, which gives 33.
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * Width of the activity's window (its decor view, which includes any navigation bar area),
     * or the display width before the window is laid out.
     */
    public static int getApplicationWidth(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor view is 0 wide until the window has been laid out.
        if (decor.getWidth() > 0) {
            return decor.getWidth();
        }
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * Height of the activity's window (its decor view), or the display height before the window
     * is laid out.
     */
    public static int getApplicationHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getHeight() > 0) {
            return decor.getHeight();
        }
        return getDisplayMetrics(activity).heightPixels;
    }

    public static boolean isHuawei() {
        // Ignores case, so "HUAWEI" matches. A null manufacturer gives false.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the window shows a navigation bar: the navigation bar is not hidden by the
     * system UI flags and the decor view holds a visible navigation bar background.
     */
    public static boolean isNavBarVisible(Activity activity) {
        // navigationBarBackground exists only from API 21, so older systems always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // A hidden bar counts as not visible even while its background view exists.
        if ((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            return false;
        }
        if (decor instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) decor;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() == android.R.id.navigationBarBackground
                        && child.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The system's navigation bar height in pixels, 0 when the system defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Only a system dimension; it says nothing about whether a bar is shown (see
        // isNavBarVisible).
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        // A fresh DisplayMetrics on each call, so callers never share one instance.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
