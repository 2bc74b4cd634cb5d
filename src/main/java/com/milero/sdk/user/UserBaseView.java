/*
 * Base class for each account screen. The constructors call the subclass's initView and initData,
 * and the helpers resolve layouts and ids by name through ResourceUtil. The hosting activity sets
 * a UserViewListener for switching screens and may pass data through setData. finish and getIntent
 * reach the hosting activity through the context.
 */
package com.milero.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;

public abstract class UserBaseView extends LinearLayout {
    protected Context mContext;
    protected UserViewListener mListener;
    protected View mView;
    protected Object mData;//传递的数据
    private long startClickTime = 0L;

    /**
     * initView and initData run inside the constructor chain, so a subclass's own field
     * initializers have not run yet when they execute.
     */
    public UserBaseView(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
        this.mContext = context;
        mData = null;
        initView(context,attrs);
        initData();
    }

    public UserBaseView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        initView(context,attrs);
        initData();
    }

    public UserBaseView(Context context){
        super(context);
        this.mContext = context;
        initView(context,null);
        initData();
    }

    public void onStart(){

    }

    public abstract UserViewEnum getViewIndex();

    public abstract void initView(Context context, AttributeSet attrs);

    public abstract void initData();

    public abstract void setView();

    /**
     * Reports whether this call came less than 500 ms after the previous one. The start time is
     * updated even for rejected calls: for clicks at T, T+400 and T+800 only the first passes. The
     * very first call is compared against 0 and passes.
     */
    public boolean isDoubleClick() {
        long endClickTime = System.currentTimeMillis();
        long interval = endClickTime - startClickTime;
        startClickTime = endClickTime;
        if (interval < 500) {
            LogUtil.dwithLine("快速点击了两次...");
            return true;
        }
        return false;
    }

    /**
     * With this view passed as root, the layout is attached to it, and the returned view is this
     * container rather than the layout's own root.
     */
    protected View createView(String layout) {
        return LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, layout), this);
    }

    /**
     * Needs the context to be an Activity, and getIntent below needs it to be a UserActivity.
     */
    protected void finish(){
        ((Activity)mContext).finish();
    }

    protected <T extends View> T findViewId(String id){
        return findViewById(ResourceUtil.getId(mContext, id));
    }
    protected int getViewId(String id){return ResourceUtil.getId(mContext,id);}

    public void setUserViewListener(UserViewListener listener) {
        mListener = listener;
    }

    protected void setViewHeight(int px) {
    }

    protected void setTitle(String title) {
        TextView titleTV = findViewId("tv_login_title");
        titleTV.setText(title);
    }

    protected TextView getTitleTextView() {
        return findViewId("tv_login_title");
    }

    public void loginSuccess(Object userInfo, boolean showVerifyView) {

    }

    /**
     * Passes true for showVerifyView; the two-argument version does nothing unless a subclass
     * overrides it.
     */
    public void loginSuccess(Object userInfo) {
        loginSuccess(userInfo, true);
    }

    protected Intent getIntent() {
        return ((UserActivity) mContext).getIntent();
    }

    public void setData(Object data) {
        this.mData = data;
    }

    public void onDestroy(){

    }
}
