/*
 * Builds the welcome popup shown at the top of an Activity after login, with the user's name, a
 * logo and a switch-account button. loginSuccessShow displays it and starts a timer; when
 * remainTime ms pass, the timer posts SHOW_LOGIN_SUCCESS_MSG to mHandler, which hides the popup
 * and calls the dismiss listener. Pressing switch removes a queued dismiss message, hides the
 * popup and calls the switch listener instead. The setters return this so calls can be chained,
 * and remainTime and both listeners must be set before loginSuccessShow to take effect.
 */
package com.milero.sdk.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.config.YPStyle;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.BasePopupWindow;

public class LoginSuccessView extends BasePopupWindow{

    private static final String ANIM_RES = "ppa_login_success_view_anim";
    private static final int SHOW_LOGIN_SUCCESS_MSG = 0;
    private static final String SWIT_NAME_ID = "swit";
    private static final String TEXT_NAME_ID = "name";

    private OnDismissListener mOnDismissListener;
    private SwitchListener mSwitchListener;

    /**
     * Display time in milliseconds before the automatic dismiss; read by loginSuccessShow when it
     * starts the timer.
     */
    private int remainTime = 4 * 1000;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the timed-dismiss message is handled; the dismiss listener is not called when
            // the popup is closed through switch or destroy.
            if(msg.what == SHOW_LOGIN_SUCCESS_MSG){
                hide();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        }
    };

    /**
     * 构造方法
     */
    public LoginSuccessView(Context context)
    {
        super(context);

        // With no logged-in user, construction stops after super: no layout, name text, click
        // handler or logo is set.
        if(checkUserIsNull()){
            return;
        }

        setLayoutResId(getLayoutId("ppa_user_login_welcome_view"))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimResId(getStyleId(ANIM_RES))
                .setOutsideTouchable(false);

        UserInfo userInfo = AccountManager.get().getUser();

        setText(getId(TEXT_NAME_ID), userInfo.getUser_name());
        setViewClick(getId(SWIT_NAME_ID), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a queued timed-dismiss message so the hide and dismiss-listener step does
                // not run after a manual switch.
                mHandler.removeMessages(SHOW_LOGIN_SUCCESS_MSG);
                hide();
                if(mSwitchListener != null){
                    mSwitchListener.clickListener();
                }
            }
        });

        // Looks up the logo in cusView, which the layout set above has filled in, and gives it the
        // drawable named by YPStyle.FloatImage.
        ImageView logoView = (ImageView)this.cusView.findViewById(getId("q_logo"));
        logoView.setBackgroundResource(ResourceUtil.getDrawableId(context, YPStyle.FloatImage));
    }

    public LoginSuccessView setRemainTime(int remainTime) {
        this.remainTime = remainTime;
        return this;
    }


    public LoginSuccessView setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    public LoginSuccessView setSwitchListener(SwitchListener switchListener) {
        mSwitchListener = switchListener;
        return this;
    }

    /**
     * 显示弹窗
     * @param activity 需要显示在Activity
     */
    public void loginSuccessShow(Activity activity) {
        // Without a window there is nothing to attach to, so neither the popup nor the timer is
        // started.
        if(activity.getWindow() != null) {
            // Anchored to the decor view at top-center, 20 px down from the top.
            show(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
            dismissDelay(remainTime);
        }
    }

    public void destroy(){
        hide();
        // Removing the queued message after hiding keeps the dismiss listener from firing later
        // for a popup that has already been destroyed.
        mHandler.removeMessages(SHOW_LOGIN_SUCCESS_MSG);
    }


    /**
     * 上下文没有使用Activity，强转异常
     */
    public static LoginSuccessView showSwitchLoginSuccessView(Context context, OnDismissListener onDismissListener){
        LoginSuccessView loginSuccessView = new LoginSuccessView(context);
        loginSuccessView.setSwitchListener(new SwitchListener() {
            @Override
            public void clickListener() {
                // Pressing switch from this entry point logs out of the SDK.
                SdkCore.get().logout();
            }
        }).setOnDismissListener(onDismissListener).loginSuccessShow((Activity)context);
        return loginSuccessView;
    }

    private void dismissDelay(int time) {
        // Two steps: after the delay the runnable sends SHOW_LOGIN_SUCCESS_MSG, and handleMessage
        // then does the hiding. With the default remainTime that is 4000 ms after showing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = SHOW_LOGIN_SUCCESS_MSG;
                mHandler.sendMessage(message);
            }
        }, time);
    }

    private boolean checkUserIsNull() {
        UserInfo userInfo = AccountManager.get().getUser();
        return userInfo == null ? true : false;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface SwitchListener {
        void  clickListener();
    }
}
