/*
 * Toast-style popup showing a text message in an inflated layout, sliding up from below the screen
 * to 45 dp above the bottom and back down when it leaves. showToast wraps the base show with a
 * timer that starts the exit after the display time has passed.
 */
package com.milero.sdk.view.popview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ViewUtil;

public class YPToast extends BasePopView {

    private int mTranslationY = 0;
    private View mView;
    TextView contentTextview;
    private int delayHideTime = 3000;


    public YPToast(Context context, String content) {
        super(context, "XaiToast");
        mView = createView("ppa_toast_view");
        contentTextview = (TextView)mView.findViewById(ResourceUtil.getId(context,"content"));
        contentTextview.setText(content);
    }

    public YPToast setTranslationY(int y) {
        mTranslationY = y;
        return this;
    }

    /**
     * The hide timer runs on a Handler tied to the calling thread's looper and counts from this
     * call, so a delay of 500 starts the exit at 500 + 3000 = 3500 ms. It calls slideUp directly
     * rather than hide.
     */
    public void showToast(int delay){
        this.show(delay);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YPToast.this.slideUp(0);
            }
        },delay + delayHideTime);
    }


    @Override
    protected void showInternal() {
        // Same entry as the QR popup, except that the view ends 45 dp above the bottom edge and no
        // end listener is set.
        ViewHelper.setTranslationX(mParentView, (mRootView.getWidth() - mParentView.getWidth()) / 2);
        ViewHelper.setAlpha(mParentView, 0);
        ViewHelper.setTranslationY(mParentView, mRootView.getHeight() + mTranslationY);
        ViewPropertyAnimator.animate(mParentView).alpha(1f).translationY(mRootView.getHeight()
                - mParentView.getHeight()
                - ViewUtil.dpToPx(45, mParentView))
                .setInterpolator(new DecelerateInterpolator()).setListener(null).setDuration(300).setStartDelay(0).start();
        mVisible = true;
    }

    @Override
    protected void slideUp(int delay) {
        mReAttached = false;
        // Exits downward to the starting point below the bottom edge. cleanup runs at the end only
        // if no new show has set mReAttached again in the meantime.
        ViewPropertyAnimator.animate(mParentView).setStartDelay(delay).alpha(0f).translationY(mRootView.getHeight() + mTranslationY).setInterpolator(new AccelerateInterpolator()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mReAttached) {
                    cleanup();
                }
            }
        }).start();
        mVisible = false;
    }
}
