package com.milero.sdk.util;

import android.view.View;

/**
 * View size helper; the conversion itself lives in SystemUtils.
 */
public class ViewUtil {

    public static int dpToPx(int dp, View view) {
        // Same rounding as SystemUtils.dpToPx. view must not be null.
        return SystemUtils.dpToPx(dp, view);
    }
}
