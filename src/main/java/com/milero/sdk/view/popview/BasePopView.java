/*
 * Shows a custom popup by adding a PopView container to the current activity's decor view, while
 * subclasses supply the content and the entry and exit animations. show(delay) calls attach, which
 * removes any earlier popup with the same tag, adds the container invisible and, after the delay,
 * positions it and calls the subclass showInternal. hide either cancels a pending show or asks the
 * subclass to slideUp, and subclasses call cleanup when their exit animation ends. The shared
 * flags mInflated, mToastCanceled and mReAttached coordinate these steps.
 */
package com.milero.sdk.view.popview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.milero.sdk.util.ResourceUtil;

/**
 * Popup view attached to the decor view of the current activity.
 */
public abstract class BasePopView {

    private int mTranslationY = 0;
    private boolean mShowCalled = false;
    private boolean mToastCanceled = false;
    private boolean mInflated = false;
    protected boolean mVisible = false;
    protected boolean mReAttached = false;
    protected Context mContext;
    protected PopView mParentView;
    protected ViewGroup mRootView;
    protected boolean show = false;
    protected String mTag = "";
    protected int mDelay = 0;


    public BasePopView(Context context, String tag) {
        mContext = context;
        mParentView = new PopView(context);
        // The cast means the context must be an Activity.
        mRootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        mParentView.setTag(tag);
        mTag = tag;
    }

    protected View createView(String xmlName) {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, xmlName), null);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParentView.addView(view, layoutParams);
        return view;
    }

    /**
     * Removes every decor child whose tag equals mTag, so only one popup per tag stays attached,
     * then resets the show state so the next attach starts fresh. The loop walks from the end so
     * each removal cannot shift an index still to be visited.
     */
    protected void cleanup() {
        int size = mRootView.getChildCount();
        for (int i = size; i >= 0; i--) {
            if (mRootView.getChildAt(i) != null) {
                if (mTag.equals(mRootView.getChildAt(i).getTag())) {
                    PopView pv = (PopView) mRootView.getChildAt(i);
                    mRootView.removeViewAt(i);
                }
            }
        }
        show = false;
        mInflated = false;
        mToastCanceled = false;
    }

    abstract protected void showInternal();

    abstract protected void slideUp(int delay);


    public BasePopView show() {
        return show(0);
    }

    public BasePopView show(int delay) {
        mShowCalled = true;
        mDelay = delay;
        attach();
        show = true;
        return this;
    }

    private void attach() {
        // cleanup runs first, and it also clears mToastCanceled, so a hide made before this show
        // has no effect.
        cleanup();
        mReAttached = true;
        mRootView.addView(mParentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHelper.setAlpha(mParentView, 0);

        // Positioning waits for this post because the container's size is known only after layout.
        // For example, a 1080-pixel root and a 600-pixel container give translationX (1080 - 600)
        // / 2 = 240, and translationY starts one container height above the top.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewHelper.setTranslationX(mParentView, (mRootView.getWidth() - mParentView.getWidth()) / 2);
                ViewHelper.setTranslationY(mParentView, -mParentView.getHeight() + mTranslationY);

                mInflated = true;
                // A hide that arrived during the delay set mToastCanceled, so showInternal is
                // skipped.
                if (!mToastCanceled && mShowCalled) {
                    showInternal();
                }
            }
        }, mDelay);
    }

    private boolean isFloatView(){
        return mTag.equals("FloatView");
    }

    /**
     * Before the posted runnable has run, hide only flags the cancel. After it, hide returns if a
     * slideUp already cleared mReAttached, and otherwise starts the exit animation at once.
     */
    public void hide() {
        if (!mInflated) {
            mToastCanceled = true;
            return;
        }

        if (!mReAttached) {
            return;
        }
        slideUp(0);
    }

    public boolean isShow() {
        return show;
    }
}
