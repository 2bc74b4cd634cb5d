/*
 * Hosts the account screens of the login flow inside one centered layout and swaps between them on
 * request. createIntent records the launching context and the starting screen, and onCreate builds
 * that screen and registers itself as its listener. Screens call OnReplaceView to switch: it
 * builds or reuses a view, hands it data, and shows it while hiding the current one.
 * onLoginSuccess and onBackPressed finish the activity and report the outcome to the SDK listener.
 * Built screens stay in a list so switching back reuses them, and onDestroy tears them all down.
 */
package com.milero.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.user.view.FindPasswordView;
import com.milero.sdk.user.view.LoginView;
import com.milero.sdk.user.view.RealnameView;
import com.milero.sdk.user.view.RegisterPhoneView;
import com.milero.sdk.user.view.RegisterQuickView;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.screenshot.ScreenShotUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserActivity extends FragmentActivity implements UserViewListener {
    public static String IS_SCREEN_ORIENTATION_LANDSCAPE = "IS_SCREEN_ORIENTATION_LANDSCAPE";
    /**
     * Set statically by createIntent to the context that launched the flow, so all instances share
     * it.
     */
    public static Context mGameContext;
    public static boolean isShowFloat = true;
    private static UserActivity mUserActivity;
    private static boolean mIsSwitchaccount = false;
    private UserActivityHandler mHandler;
    private RelativeLayout mRelativeLayout;
    private boolean isLandscape;
    private Activity mActivity;
    /**
     * Holds every screen built so far, at most one per view index because getViewFromIndex only
     * creates a screen when none matches. Screens stay attached to the layout so switching back
     * reuses them.
     */
    private List<UserBaseView> mUserViews = new ArrayList<>();
    /**
     * Index of the screen on display; setLayout hides the view with this index before showing the
     * next one.
     */
    private UserViewEnum mCurrentView = UserViewEnum.LoginView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.dwithLine("onCreate");
        // The static reference lets exit() finish this activity from outside. The latest created
        // instance replaces any earlier one, and onDestroy clears its own.
        mUserActivity = this;
        mHandler = new UserActivityHandler(this);
        mActivity = this;
        isShowFloat = true;
        setContentView(ResourceUtil.getLayoutId(this, "ppa_user_view_activity"));
        mRelativeLayout = (RelativeLayout)findViewById(ResourceUtil.getId(this, "main_activity"));
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        // The starting screen is built and attached but not passed through setLayout, so it keeps
        // the visibility it was created with.
        initView((UserViewEnum)intent.getExtras().get("viewenum"));
        // Recorded after initView so that the first OnReplaceView call hides this starting screen.
        mCurrentView = (UserViewEnum)intent.getExtras().get("viewenum");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.dwithLine("onStart");
    }

    private void initView(UserViewEnum viewEnum) {
        UserBaseView baseView = getViewFromIndex(viewEnum);
        baseView.setUserViewListener(this);
    }

    //获得UserBaseView类之后,将其添加到mUserViews当中
    @Override
    public void OnReplaceView(UserViewEnum viewIndex, Object data) {
        // When an earlier instance exists it is reused, so the data passed here replaces whatever
        // that screen held before.
        UserBaseView baseView = getViewFromIndex(viewIndex);
        baseView.setUserViewListener(this);
        baseView.setData(data);
        setLayout(baseView);
    }

    @Override
    public void onLoginFail(Object obj) {

    }

    @Override
    public void onLoginSuccess(UserInfo info) {
        // The activity finishes before the toast and the callback. The listener receives the user
        // id and session id wrapped in a LoginInfo.
        finishActivity();
        SdkCore.get().showToast("登陆成功！");
        YPSdkListener listener = SdkCore.get().getYPSdkListener();
        if (listener != null) {
            listener.onLogin(YPCode.CODE_SUCCESS, new LoginInfo(info.getUser_id(), info.getSession_id()));
        }
    }

    //在退出的时候,只移除Viewlist当中的数据,如果退出之后重启,直接是需要addview进来
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.dwithLine("onDestroy");
        removeAllViews();
        if (mUserActivity == this) {
            mUserActivity = null;
        }
    }

    /**
     * Use this to launch the activity, because onCreate reads the viewenum extra set here.
     */
    public static Intent createIntent(Context context,UserViewEnum viewEnum){
        mGameContext = context;
        Intent intent = new Intent(context,UserActivity.class);
        intent.putExtra("viewenum",viewEnum);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Only the login, registration and password-recovery screens report CODE_CANCEL. Backing
        // out of any other screen, such as RealNameView, closes the activity without notifying the
        // listener.
        finish();
        if (mCurrentView == UserViewEnum.LoginView || mCurrentView == UserViewEnum.RegisterPhoneView
                || mCurrentView == UserViewEnum.RegisterQuickView || mCurrentView == UserViewEnum.FindPasswordView) {
            YPSdkListener listener = SdkCore.get().getYPSdkListener();
            if (listener != null) {
                listener.onLogin(YPCode.CODE_CANCEL, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("isRun", "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  //检测实际屏幕的状态：横屏/竖屏
            Log.d("isRun", "当前屏幕切换成横屏显示");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("isRun", "当前屏幕切换成竖屏显示");
        }
    }

    //重写finish 加入切换动画
    @Override
    public void finish() {
        // The transition override runs right after super.finish so the close uses the SDK's own
        // animations. finishActivity and exit both come through here.
        super.finish();
        LogUtil.dwithLine("finish!!!");
        //修改Activity间的切换动画
        overridePendingTransition(ResourceUtil.getAnimId(this, "ppa_activity_enter_anim"),
                ResourceUtil.getAnimId(this, "ppa_activity_exit_anim"));
    }

    public void finishActivity(){this.finish();}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 监听用户授权之后的结果,再算进行截图操作
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScreenShotUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Searches mUserViews for a screen with this index. Only when none exists does it create one,
     * add it to the list, size it to its content, center it and attach it to the root layout.
     */
    private UserBaseView getViewFromIndex(UserViewEnum index) {
        UserBaseView userBaseView = null;
        for (UserBaseView baseView: mUserViews)
            if (baseView.getViewIndex() == index)
                userBaseView = baseView;
        if (userBaseView == null) {
        switch (index) {
            case LoginView:
                userBaseView = new LoginView(this);
                break;
            case RegisterPhoneView:
                userBaseView = new RegisterPhoneView(this);
                break;
            case RegisterQuickView:
                userBaseView = new RegisterQuickView(this);
                break;
            case RealNameView:
                userBaseView = new RealnameView(this);
                break;
            case FindPasswordView:
                userBaseView = new FindPasswordView(this);
                break;
            default:
                break;
        }
            mUserViews.add(userBaseView);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//让view居中
            userBaseView.setLayoutParams(mLayoutParams);
            mRelativeLayout.addView(userBaseView);
        }
        return userBaseView;
    }

    private void setLayout(UserBaseView userBaseView) {
        // Hides only the screen marked as current. For example, while on LoginView, a request for
        // RegisterPhoneView hides LoginView, shows the phone view and makes it current. If the
        // requested screen is already current, it is hidden and then shown again at once.
        for (UserBaseView baseView : mUserViews) {
            if (baseView.getViewIndex() == mCurrentView)
                baseView.setVisibility(View.INVISIBLE);
        }
        userBaseView.setVisibility(View.VISIBLE);
        mCurrentView = userBaseView.getViewIndex();
    }

    private void removeAllViews() {
        // Each screen's onDestroy hook runs before the list is emptied and released.
        for (UserBaseView userBaseView: mUserViews)
            userBaseView.onDestroy();
        mUserViews.clear();
        mUserViews = null;
    }

    public static void exit(){
        // Finishes the instance that registered itself last and clears the reference, so a second
        // call does nothing.
        if(mUserActivity != null){
            mUserActivity.finish();
            mUserActivity = null;
        }
    }

    /**
     * Holds the activity only through a weak reference, so queued messages cannot keep a finished
     * activity in memory. It adds no message handling of its own.
     */
    static class UserActivityHandler extends Handler {
        WeakReference<UserActivity> userActivityWeakReference;

        UserActivityHandler(UserActivity userActivity){
            userActivityWeakReference = new WeakReference<UserActivity>(userActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
