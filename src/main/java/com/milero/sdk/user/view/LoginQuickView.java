/*
 * Shows a small popup banner with the current account name that slides down from the top, fades
 * in, and slides back out by itself after three seconds. A switch button calls back through
 * SwitchListener and then hides the banner at once. When the hide animation ends and the popup was
 * not reattached in the meantime, it cleans up and, if a user is logged in, posts
 * HANDLER_CODE_SHOW_SUCCESS_VIEW with that user name to SdkCore's handler. Positioning relies on
 * mParentView and mRootView already being measured when showInternal runs.
 */
package com.milero.sdk.user.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.popview.BasePopView;

public class LoginQuickView extends BasePopView {

    /**
     * Vertical offset in pixels for the banner's resting position; the shown position is this plus
     * 25, and the hidden position is one banner height above it.
     */
    private int         mTranslationY = 0;//y轴平移
    /**
     * Milliseconds between the show animation starting and the automatic hide.
     */
    private int delayHideTime = 3 * 1000;
    private boolean isLoginAuto = true;
    private SwitchListener mListener;
    private Context mContext;
    private View  mView;
    private TextView nameTextView;
    private Button switchButton;

    public LoginQuickView(Context context,SwitchListener listener){
        super(context,LoginQuickView.class.getSimpleName());
        mListener = listener;
        isLoginAuto = true;
        mContext = context;
        mView = createView("ppa_login_success_view");
        nameTextView = (TextView)mView.findViewById(ResourceUtil.getId(context,"name"));
        switchButton = (Button)mView.findViewById(ResourceUtil.getId(context,"swit"));
        // The name is read once, when the banner is built, so a later account change does not
        // update it.
        nameTextView.setText(AccountManager.get().getCurrentUserName());
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before hide, so it can act while the banner is still attached.
                mListener.clickListener();
                hide();
            }
        });
    }

    /**
     * 设置Y轴移动距离
     */
    public LoginQuickView setTranslationY(int pixels)
    {
        mTranslationY = pixels;
        return this;
    }

    @Override
    protected void showInternal() {
        // Centers horizontally: with a root 1080 px wide and a banner 600 px wide, the X offset is
        // (1080 - 600) / 2 = 240.
        ViewHelper.setTranslationX(mParentView,(mRootView.getWidth() - mParentView.getWidth()) / 2);
        ViewHelper.setAlpha(mParentView,0.0f);
        // Starts fully transparent and one banner height above its resting spot, so the animation
        // below slides it down while it fades in.
        ViewHelper.setTranslationY(mParentView, -mParentView.getHeight() + mTranslationY);
        ViewPropertyAnimator.animate(mParentView)
                .alpha(1.0f)
                .translationY(mTranslationY + 25)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null)
                .setDuration(300)
                .setStartDelay(0)
                .start();
        mVisible = true;
        // Schedules the automatic hide on the thread that called showInternal; it is posted
        // whether or not the user has already pressed switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        },delayHideTime);
    }

    @Override
    protected void slideUp(int startDelay) {
        // Cleared here so the end-of-animation listener can tell whether the popup was shown again
        // while it was sliding out.
        mReAttached = false;

        ViewPropertyAnimator.animate(mParentView)
                .setStartDelay(startDelay)
                .alpha(0.0f)
                .translationY(-mParentView.getHeight() + mTranslationY)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleanup and the success message are skipped if the popup was reattached
                        // during the 300 ms exit animation.
                        if (!mReAttached){
                            cleanup();

                            if(AccountManager.get().getUser() != null){
                                SdkCore.YPSdkHandler handler = SdkCore.get().getHandler();
                                Message msg = Message.obtain();
                                msg.what = SdkCore.HANDLER_CODE_SHOW_SUCCESS_VIEW;
                                msg.obj = AccountManager.get().getUser().getUser_name();
                                // Tells SdkCore to show the login-success view for this user name
                                // once the banner is gone.
                                handler.sendMessage(msg);
                            }
                        }
                    }
                })
                .start();
        // Set when the exit animation starts, not when it ends, so the popup already reports
        // itself hidden while it is still fading.
        mVisible = false;
    }

    public interface SwitchListener {
        void  clickListener();
    }
}
