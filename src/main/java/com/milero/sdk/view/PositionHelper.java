/*
 * Computes where a floating view docked at the left or right screen edge should stop vertically so
 * that it does not overlap a display notch, and picks the overlay window type to request.
 * getMoveEndY gets the notch rectangle on the view's current side from
 * getNotchRectWithCurrentPosition, which decides the side with isNearLeft against half the app
 * width, and then moves Y above or below that rectangle. FloatViewParams carries the notch
 * rectangles, the view size and the left and right safe insets. The Context passed in must be an
 * Activity, because the width and height lookups cast it.
 */
package com.milero.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.util.SystemUtils;

import java.util.List;

public class PositionHelper {
    private static final String TAG = "PositionHelper";
    private static boolean isDebug = HttpConstants.isDebug();

    /**
     * Rect(left,top,right,bottom) 左上右下。left<=0的是左边刘海，否则右边刘海。
     */
    public static Rect getNotchRectWithCurrentPosition(Context context, FloatViewParams mFloatViewParams, WindowManager.LayoutParams wmParams) {
        Rect targetRect = null;
        // A safe inset of zero or less on the current side means that side has no notch, so null
        // is returned before the list is scanned.
        if (isNearLeft(context, wmParams.x) && mFloatViewParams.getLeftSafeInset() <= 0) {
            //悬浮球位于屏幕左边，左边无刘海
            log("悬浮球位于屏幕左边，左边无刘海");
            return targetRect;
        }
        if (!isNearLeft(context, wmParams.x) && mFloatViewParams.getRightSafeInset() <= 0) {
            //悬浮球位于屏幕右边，右边无刘海
            log("悬浮球位于屏幕右边，右边无刘海");
            return targetRect;
        }
        List<Rect> list = mFloatViewParams.getRectList();
        if (list != null && list.size() > 0) {
            // When several rectangles match the side, the last matching one in the list wins.
            for (Rect rect : list) {
                if (isNearLeft(context, wmParams.x) && rect.left <= 0) {//悬浮球在左，刘海在左
                    targetRect = rect;
                } else if (!isNearLeft(context, wmParams.x) && rect.left > 0) {//悬浮球在右，刘海在右
                    targetRect = rect;
                }
            }
        }
        return targetRect;
    }

    /**
     * 浮标停靠的Y坐标:
     * 若浮标与当前一侧的刘海重叠，则移到刘海上方或下方
     */
    public static int getMoveEndY(Context context, WindowManager.LayoutParams wmParams, FloatViewParams mFloatViewParams) {
        if (mFloatViewParams == null) {
            return wmParams.y;
        }
        Rect targetRect = getNotchRectWithCurrentPosition(context, mFloatViewParams, wmParams);
        if (targetRect == null) {
            return wmParams.y;
        }

        // The value from getTargetViewWidth serves as the view's vertical size in every offset
        // below.
        int height = mFloatViewParams.getTargetViewWidth();
        int appHeight = SystemUtils.getApplicationHeight((Activity) context);
        int targetY = wmParams.y;
        if (targetRect.top <= 0) {
            // Example with a top notch: top 0 and bottom 120 with y 50 gives 120, just below the
            // notch, while y 200 is left unchanged.
            if (wmParams.y <= targetRect.bottom) {//刘海在上
                targetY = targetRect.bottom;
            }
        } else {
            if (targetRect.bottom >= appHeight) {//刘海在下
                if (wmParams.y >= targetRect.top) {
                    // The view is placed so that its bottom edge touches the notch top.
                    targetY = targetRect.top - height;
                }
            } else {//刘海在中间
                // Example with a middle notch: top 100, bottom 200, size 80, app height 2000 and y
                // 150 overlap, since 230 >= 100 and 150 <= 200. y is in the upper half and 100 >
                // 80, so the result is 100 - 80 = 20, above the notch.
                if (wmParams.y + height >= targetRect.top && wmParams.y <= targetRect.bottom) {
                    if (wmParams.y <= appHeight / 2) {
                        // When there is no room above the notch for the whole view, the view goes
                        // below it instead.
                        if (targetRect.top <= height) {
                            targetY = targetRect.bottom;
                        } else {
                            targetY = targetRect.top - height;
                        }
                    } else {
                        if (targetRect.bottom >= appHeight) {
                            targetY = targetRect.top - height;
                        } else {
                            targetY = targetRect.bottom;
                        }
                    }
                }
            }
        }

        return targetY;
    }

    /**
     * 动态获取所需宽度
     */
    public static int getNeededWidth(Context context) {
        Activity activity = (Activity) context;
        return SystemUtils.getApplicationWidth(activity);
    }

    /**
     * 是否靠近左边
     */
    public static boolean isNearLeft(Context context, int currentPositionX) {
        // Example: an app width of 1080 gives a midpoint of 540, so x 500 is near the left and x
        // 540 is not.
        return currentPositionX < getNeededWidth(context) / 2;
    }

    /**
     * 动态获取所需的系统窗口类型
     * 2038：TYPE_APPLICATION_OVERLAY
     * 2005：TYPE_TOAST
     * 2002：TYPE_PHONE
     */
    public static int getNeedRequestPermissionWindowType() {
        int type;
        // Android O and later get the application overlay type, and the release just above N gets
        // the phone type. KitKat through N choose by manufacturer, and releases older than KitKat
        // get the phone type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if ("Xiaomi".equals(Build.MANUFACTURER)) {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return type;
    }

    public static void log(String msg) {
        // The debug flag is read once when the class loads.
        if (!isDebug) {
            return;
        }
        Log.d(TAG, msg);
    }

    public static class FloatViewParams {
        private List<Rect> mRectList;
        private int targetViewWidth;
        private int leftSafeInset;
        private int rightSafeInset;

        public FloatViewParams(List<Rect> rectList, int targetViewWidth, int leftSafeInset, int rightSafeInset) {
            this.mRectList = rectList;
            this.targetViewWidth = targetViewWidth;
            this.leftSafeInset = leftSafeInset;
            this.rightSafeInset = rightSafeInset;
        }

        public List<Rect> getRectList() {
            return mRectList;
        }

        public int getTargetViewWidth() {
            return targetViewWidth;
        }

        public int getLeftSafeInset() {
            return leftSafeInset;
        }

        public int getRightSafeInset() {
            return rightSafeInset;
        }
    }
}
