/*
 * Builds and shows an Android PopupWindow around a content view that callers configure through
 * chained setters, then dismisses it on request or after a delay. Callers set the content (a view,
 * or a layout inflated with the stored Context), the size, the animation and the touch flags, and
 * bind clicks, text and images before calling show. show creates the PopupWindow lazily in setup
 * and reuses it afterwards, so all configuration must come before the first show. The class
 * registers itself as the dismiss listener.
 */
package com.milero.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;

public class BasePopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Null when the no-argument constructor is used, so setLayoutResId and the resource-by-name
     * helpers need the Context constructor.
     */
    protected Context mContext;
    private PopupWindow popupWindow;
    /**
     * Stays null until setCusView or setLayoutResId runs, and setup creates no window without it.
     */
    protected View cusView;
    private int layoutResId = 0;
    private boolean isOutsideTouchable = false;
    private boolean isFocusable = false;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int animResId = 0;

    public BasePopupWindow() {
        LogUtil.d("construtor null");
    }

    public BasePopupWindow(Context context) {
        LogUtil.d("construtor basePopupWindow");
        this.mContext = context;
    }

    /**
     * The window is shown only when the anchor is attached to a window, meaning its window token
     * is non-null; an unattached anchor is silently skipped.
     */
    public void show(View v, int gravity, int x, int y) {
        setup();
        if (popupWindow != null) {
            if (v.getWindowToken() != null) {
                popupWindow.showAtLocation(v, gravity, x, y);
            }
            LogUtil.d("popupWindow is not null");
        } else {
            LogUtil.d("popupWindow is null");
        }
    }

    public void hide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public BasePopupWindow setCusView(View cusView) {
        this.cusView = cusView;

        return this;
    }

    public BasePopupWindow setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Zero is ignored and keeps the current content; any other ID is inflated without a parent and
     * replaces a view set earlier.
     */
    public BasePopupWindow setLayoutResId(int layoutResId) {
        if (layoutResId != 0) {
            this.layoutResId = layoutResId;
            View view = LayoutInflater.from(mContext).inflate(layoutResId, null);
            setCusView(view);
        }
        return this;
    }

    public BasePopupWindow setAnimResId(int animResId) {
        this.animResId = animResId;
        return this;
    }

    public BasePopupWindow setOutsideTouchable(boolean isOutsideTouchable) {
        this.isOutsideTouchable = isOutsideTouchable;
        return this;
    }

    public BasePopupWindow setFocusable(boolean isFocusable) {
        this.isFocusable = isFocusable;
        return this;
    }

    public BasePopupWindow setViewClick(int id, View.OnClickListener onClickListener) {
        if (cusView != null) {
            // The id must exist inside the content view, because the lookup result is used without
            // a null check.
            cusView.findViewById(id).setOnClickListener(onClickListener);
        }
        return this;
    }

    public BasePopupWindow setText(int id, String text) {
        if (cusView != null) {
            TextView view = (TextView) cusView.findViewById(id);
            view.setText(text);
        }
        return this;
    }

    public BasePopupWindow setImageRes(int id, int imgRes) {
        if (cusView != null) {
            ImageView v = ((ImageView) cusView.findViewById(id));
            // Sets the view's background resource, not its image source.
            v.setBackgroundResource(imgRes);

        }
        return this;
    }

    /**
     * Empty hook that the PopupWindow calls on each dismiss, for subclasses to override.
     */
    @Override
    public void onDismiss() {

    }

    private BasePopupWindow setup() {
        // Only the first call creates the window, so size, animation and touch flags changed after
        // that are not applied.
        if (popupWindow != null) {
            LogUtil.d("already has a popupWindow");
            return this;
        }
        if (cusView != null) {
            // The window is created focusable and then set to the stored flag, which defaults to
            // false.
            popupWindow = new PopupWindow(cusView, width, height, true);
            popupWindow.setOutsideTouchable(isOutsideTouchable);
            popupWindow.setFocusable(isFocusable);
            popupWindow.setOnDismissListener(this);
            if (animResId != 0) {
                popupWindow.setAnimationStyle(animResId);
            }
            LogUtil.d(" basePopupWindow cusView is not null");
        } else {
            LogUtil.d(" basePopupWindow cusView is null");
        }
        return this;
    }


    /**
     * 延迟一定时间dismiss
     *
     * @param time 延迟毫秒数
     */
    public void startDismissDelay(int time) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, typically the main thread. The null check happens when the delay ends, not when it
        // is scheduled.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        }, time);
    }

    /**
     * 获取当前作用域的layout资源ID
     */
    protected int getLayoutId(String resName) {
        return ResourceUtil.getLayoutId(mContext, resName);
    }

    /**
     * 获取当前作用域的style资源ID
     */
    protected int getStyleId(String resName) {
        return ResourceUtil.getStyleId(mContext, resName);
    }

    /**
     * 获取当前作用域的ID
     */
    protected int getId(String resName) {
        return ResourceUtil.getId(mContext, resName);
    }
}
