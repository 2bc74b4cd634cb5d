/*
 * Central singleton that connects a host game's activity to the SDK. initSdk reads the app id and
 * key from manifest metadata, then fetches the server config and an announcement, and reports the
 * result through the registered YPSdkListener. Login, logout, role entry and payment all pass
 * through it, and login can be held back until READ_PHONE_STATE is granted. A bound
 * GameTimeService timer follows role entry and the host's onStart/onStop. A main-looper
 * YPSdkHandler runs UI work (toasts, dialogs, delayed order checks) posted by message code. The
 * host should call setYPSdkListener and initSdk before the other methods, because many of them use
 * the listener, mActivity and the handler without null checks.
 */
package com.milero.sdk.cp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.milero.sdk.YPApp;
import com.milero.sdk.bean.AnnouncementInfo;
import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.config.HttpConstants;
import com.milero.sdk.config.YPStyle;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.db.DBAccount;
import com.milero.sdk.db.DBOrder;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.manager.InstallGameManager;
import com.milero.sdk.manager.LoginManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.net.RequestUtil;
import com.milero.sdk.param.CheckindulgeRequestInfo;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.param.InitRequestInfo;
import com.milero.sdk.param.LogRequestInfo;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserViewEnum;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.FangchenmiDialog;
import com.milero.sdk.view.dialog.UpdateDialog;
import com.yp.mutil.MutilSdk;
import com.yp.mutilbase.PayReportInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkCore {
    /**
     * Created lazily by get() and kept for the life of the process, so all state below is shared
     * by every caller.
     */
    private static SdkCore instance;

    /**
     * Message codes dispatched by YPSdkHandler.handleMessage through an equality chain. All eleven
     * values are distinct even though 0x1010 is out of sequence. They are public and non-final, so
     * reassigning one changes which branch it reaches.
     */
    public static int HANDLER_CODE_SHOW_SUCCESS_VIEW = 0x1001;
    public static int HANDLER_CODE_SHOW_MARQUEEVIEW = 0x1002;
    public static int HANDLER_CODE_SHOW_MARQUEEVIEW_EXIT = 0x1010;
    public static int HANDLER_CODE_REQUEST_PERMISSION = 0x1003;
    public static int HANDLER_CODE_SHOW_TOAST = 0x1004;
    public static int HANDLER_CODE_SHOW_TOAST_YOUKE = 0x1005;
    public static int HANDLER_CODE_SHOW_CHECK_ORDER = 0x1006;
    public static int HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY = 0x1007;
    public static int HANDLER_CODE_SHOW_IDAUTH = 0x1008;
    public static int HANDLER_CODE_REALNAME_QUERY = 0x1009;
    public static int HANDLER_CODE_SHOW_LOGIN_VIEW = 0x1011;

    /**
     * Assigned only when the metadata check in initSdk passes. It receives its AppConfigInfo only
     * after the config request succeeds, which is why login checks both isInitSuccess and
     * getAppConfigInfo().
     */
    private AppInfo appInfo;
    /**
     * Current game activity, set by onCreate. It is used for intents, dialogs, permission requests
     * and service binding.
     */
    private Activity mActivity;
    private YPSdkListener mYPSdkListener;
    /**
     * Created on first getHandler(). showToast and checkPayDelay use this field directly, so it
     * must already exist; initSdk makes sure of this early on.
     */
    private YPSdkHandler mYingpaiSdkHandler;
    private MyFloatView mMyFloatView;

    /**
     * Reflects only the local id/key check, not the server config result.
     */
    private boolean isInitSuccess;
    private boolean isLogin = false;
    /**
     * Set by setRole and cleared by logout. logout reads it to decide whether to upload the
     * leave-server record.
     */
    private boolean isEnterServer = false;
    /**
     * Becomes true once READ_PHONE_STATE is known to be granted. login checks it only when forced
     * permission is on.
     */
    private boolean isDevicePermission = false;

    /**
     * Non-null only between onServiceConnected and unbind or disconnect, so the timer calls are
     * no-ops before the bind completes.
     */
    private GameTimeService.IGameTimeService gameTimeService;
    /**
     * Non-null from bindService until destroyTimeService. createTimeService relies on it to avoid
     * binding twice.
     */
    private GameTimeServiceConnection mGameTimeServiceConnection;
    private RoleInfo mRoleInfo;
    /**
     * Holds the order between pay() and _startPay(), which reads it, and is cleared once
     * PayActivity has been started.
     */
    private Payinfo mPayinfo;

    /**
     * At most one permission dialog exists at a time. It is dismissed and cleared once permission
     * is granted.
     */
    public CommonDialog mPermissionDialog;
    /**
     * Built and registered once, then reused by every update() call.
     */
    private UpdateDialog updateView;

    /**
     * Filled from the announcement response in initSdk; stays null until that response has been
     * parsed.
     */
    public AnnouncementInfo mAnnouncementInfo;


    private SdkCore() {

    }

    /**
     * Synchronizing on the class keeps concurrent first calls from creating two instances.
     */
    public static SdkCore get() {
        synchronized (SdkCore.class) {
            if (instance == null) {
                instance = new SdkCore();
            }
            return instance;
        }
    }

    public void setYPSdkListener(YPSdkListener ypSdkListener) {
        mYPSdkListener = ypSdkListener;
    }

    public YPSdkListener getYPSdkListener() {
        return mYPSdkListener;
    }

    /**
     * Returns false at once only when the id/key check fails. Otherwise it returns true before the
     * config request finishes, and the real outcome reaches the host later through
     * mYPSdkListener.onInit. onCreate must run first so that the handler created below is bound to
     * this activity.
     */
    public boolean initSdk(Activity activity, boolean isLandscape, String clientChannel) {
        onCreate(activity);
        setUseNotchArea(activity);
        // Calling getHandler here creates the handler before any showToast in this method.
        // handleMessage ignores the code posted here.
        SdkCore.get().getHandler().sendEmptyMessageAtTime(SdkCore.HANDLER_CODE_REQUEST_PERMISSION, 2000);

        isInitSuccess = false;
        DBAccount dbAccount = new DBAccount(activity);
        // The account database goes into AccountManager before login reads the saved accounts from
        // it.
        AccountManager.get().setDbAccount(dbAccount);

        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing app id or key reads as "", which the check below reports.
            String appid = Utils.getMetaData(activity, "s_appid");
            String app_key = Utils.getMetaData(activity, "s_appkey");
            // Concatenating with "" turns a missing s_adid into the text "null" rather than an
            // empty string.
            String adid = "" + appInfo.metaData.get("s_adid");
            // In debug mode fixed id and key values replace the manifest values, so setIsDebug
            // must be called before initSdk to take effect.
            if (HttpConstants.isDebug()) {
                appid = "YOUR_DEBUG_APP_ID";
                app_key = "YOUR_DEBUG_APP_KEY";
            }

            if (TextUtils.isEmpty(appid)
                    || TextUtils.isEmpty(app_key)) {
                get().showToast("未配置gameid，或者gamekey");
                isInitSuccess = false;
            } else {
                isInitSuccess = true;
                this.appInfo = new AppInfo(appid, app_key, isLandscape, "1.0.6", adid, "2.2.3", clientChannel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //oaid
        setOaid();
        //初始化时间戳
        SharePrefUtil.putLong("key_start_game_time", 0);

        // This is the synchronous failure path, so the listener must already be set.
        if (!isInitSuccess) {
            mYPSdkListener.onInit(YPCode.CODE_FAIL);
            return false;
        }
        Map<String, Object> map = InitRequestInfo.buildParams(activity);
        RequestHelper.createRequest(activity, map, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String requestContent) {
                JSONObject j = JSONObject.parseObject(requestContent);
                Map<String, Object> map = j.getJSONObject("data");
                // Success needs a non-empty data object and ret equal to 0. Otherwise CODE_FAIL is
                // reported and appInfo keeps no config, so later login calls are refused.
                if (map == null || map.isEmpty() || j.getInteger("ret") != 0) {
                    mYPSdkListener.onInit(YPCode.CODE_FAIL);
                    LogUtil.e("获取配置失败:" + requestContent);
                } else {
                    AppConfigInfo appConfigInfo = new AppConfigInfo();
                    appConfigInfo.setConfig(map);
                    // The config is attached to appInfo before onInit(CODE_SUCCESS), so a host
                    // that calls login from that callback passes the config check.
                    appInfo.setAppConfigInfo(appConfigInfo);
                    LogUtil.i("获取配置成功");
                    mYPSdkListener.onInit(YPCode.CODE_SUCCESS);
                    YPStyle.initStyle();
                }
            }

            @Override
            public void onFailed(int what, String requestContent) {
                mYPSdkListener.onInit(YPCode.CODE_FAIL);
                SdkCore.get().showToast("初始化失败，请检查配置！");
            }
        });
        // Sends any pending pay order right away, whatever the outcome of the config request.
        checkOrder();

        RequestHelper.createAnnouncementRequest(new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String requestContent) {
                if (TextUtils.isEmpty(requestContent)) {
                    return;
                }
                try {
                    JSONObject j = JSONObject.parseObject(requestContent);
                    int result = j.getInteger("ret");
                    if (result != 0) {
                        return;
                    }
                    JSONObject dataObj = j.getJSONObject("data");
                    JSONArray popupArray = dataObj.getJSONArray("popup");
                    // Each entry replaces mAnnouncementInfo, so after the loop it describes only
                    // the last popup. A null entry stops the loop and keeps the previous one. Any
                    // parse error, for example missing data, is caught and logged.
                    for (Object obj : popupArray) {
                        JSONObject popupObj = (JSONObject) obj;
                        if (obj == null) {
                            return;
                        }
                        String game_id = popupObj.getString("game_id");
                        String title = popupObj.getString("title");
                        String content = popupObj.getString("content");

                        mAnnouncementInfo = new AnnouncementInfo();
                        // The announcement is marked shown when its game_id equals this app id or
                        // is "0". For any other id the show flag keeps whatever default
                        // AnnouncementInfo has.
                        if (!TextUtils.isEmpty(game_id) && appInfo.getAppId().equals(game_id)) {
                            mAnnouncementInfo.setShow(true);
                        }
                        if ("0".equals(game_id)) {
                            mAnnouncementInfo.setShow(true);
                        }
                        mAnnouncementInfo.setTitle(title);
                        mAnnouncementInfo.setContent(content);
                    }
                } catch (Exception e) {
                    LogUtil.e("解析公告异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, String requestContent) {
                LogUtil.e("获取公告失败");
            }
        });
        return true;
    }


    public void setIsDebug(boolean debug) {
        HttpConstants.setIsDebug(debug);
    }

    /**
     * Only on API 28 and above. Short-edges mode lets the window draw into the display cutout
     * along the short edges.
     */
    private void setUseNotchArea(Activity activity) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            LogUtil.dwithLine("允许页面延伸到刘海区域");
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void addMyFloatViewToWindow() {
        // A new game activity gets its own float view; the old one belongs to the old window.
        if (mMyFloatView == null || mMyFloatView.getContext() != mActivity) {
            // The view starts at x 0 and half the screen height; a 1920-pixel-high screen puts it
            // at y 960.
            mMyFloatView = new MyFloatView(mActivity, 0, SystemUtils.getScreenHeight(mActivity) / 2, null);
        }
        mMyFloatView.addToWindow();
    }

    /**
     * Clears the reference so the next addMyFloatViewToWindow builds a new view.
     */
    public void removeFloatView() {
        if (isFloatViewUsable()) {
            mMyFloatView.removeFromWindow();
            mMyFloatView = null;
        }
    }

    public void showFloatView() {
        if (isFloatViewUsable()) {
            mMyFloatView.show();
        }
    }

    public void hideFloatView() {
        if (isFloatViewUsable()) {
            mMyFloatView.hide();
        }
    }

    /**
     * Show, hide and remove act only when the float-view feature is enabled and the view exists
     * and is attached; otherwise they do nothing.
     */
    private boolean isFloatViewUsable() {
        if (Utils.isShowFloatView() && mMyFloatView != null
                && mMyFloatView.isAttachedToWindow()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Tears down the time service and clears the role first, so every login starts without an
     * active role. Under forced permission it may hand off to getPermission, which calls login
     * again once access is granted. After that it checks init and config, then chooses between
     * auto-login with the first stored account, the login view and a registration view.
     */
    public void login() {
        destroyTimeService(mActivity);
        mRoleInfo = null;

        if (HttpConstants.isDebug()) {
            SdkCore.get().showToast("YP正在使用测试服");
        }

        if (Utils.isForcePermission()) {
            if (!isDevicePermission) {
                getPermission(mActivity);
                return;
            }
        }

        if (!isInitSuccess) {
            SdkCore.get().showToast("未初始化成功");
            return;
        }

        if (get().getAppInfo().getAppConfigInfo() == null) {
            SdkCore.get().showToast("未初始化成功,请检查配置");
            return;
        }
        List<String> accounts = AccountManager.get().getAccounts();
        Intent intent;
        if (accounts.size() > 0) {
            // After an explicit logout the stored account is not reused automatically; the user
            // picks one in the login view.
            if (AccountManager.get().isLogout()) {
                intent = UserActivity.createIntent(mActivity, UserViewEnum.LoginView);
                mActivity.startActivity(intent);
                return;
            }
            String account = accounts.get(0);
            String password = AccountManager.get().getPassword(account);
            LoginManager.get().doLogin(mActivity, account, password, new LoginManager.LoginListener() {
                @Override
                public void onComplete(boolean success) {
                    // Success posts the welcome view at once and the real-name prompt 6000 ms
                    // later. Failure opens the login view through the handler, which runs on the
                    // main thread.
                    if (success) {
                        List<String> accounts = AccountManager.get().getAccounts();
                        Message msg = Message.obtain();
                        msg.what = HANDLER_CODE_SHOW_SUCCESS_VIEW;
                        msg.obj = accounts.get(0);
                        SdkCore.get().getHandler().sendMessage(msg);
                        //延迟6秒弹出实名认证提示
                        Message msg2 = Message.obtain();
                        msg2.what = HANDLER_CODE_SHOW_IDAUTH;
                        SdkCore.get().getHandler().sendMessageDelayed(msg2, 6000);
                    } else {
                        SdkCore.get().getHandler().sendEmptyMessage(HANDLER_CODE_SHOW_LOGIN_VIEW);
                    }
                }
            });
        } else {
            // With no saved account, quick registration is offered when enabled; otherwise phone
            // registration is used.
            if (Utils.isQuickRegisterValid()) {
                intent = UserActivity.createIntent(mActivity, UserViewEnum.RegisterQuickView);
            } else {
                intent = UserActivity.createIntent(mActivity, UserViewEnum.RegisterPhoneView);
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * The upload with 0 mirrors the upload with 1 in setRole. It is sent only if a role entered a
     * server and the user's is_idauth is 1. isEnterServer is read before it is cleared below.
     */
    public void logout() {
        //防沉迷
        mRoleInfo = null;
        if (isEnterServer) {
            if (AccountManager.get().getUser() != null
                    && AccountManager.get().getUser().getIs_idauth() == 1) {
                RequestUtil.uploadDataZLC(mActivity, 0);
            }
        }
        isEnterServer = false;

        //清除浮标
        hideFloatView();

        setLogin(false);
        AccountManager.get().logout();
        destroyTimeService(mActivity);
        LoginManager.get().doLogout(mActivity);
    }

    /**
     * Destroys the old binding before creating a new one, because createTimeService skips when a
     * connection already exists. Each role entry therefore gets a fresh timer binding.
     */
    public void setRole(RoleInfo roleInfo) {
        //登录服务器
        mRoleInfo = roleInfo;
        destroyTimeService(mActivity);
        createTimeService(mActivity);
        if (AccountManager.get().getUser() != null
                && AccountManager.get().getUser().getIs_idauth() == 1) {
            RequestUtil.uploadDataZLC(mActivity, 1);
        }
        isEnterServer = true;
    }

    public RoleInfo getRole() {
        return mRoleInfo;
    }

    /**
     * Has no effect before setRole or after logout, when mRoleInfo is null.
     */
    public void updateRoleLevel(int level) {
        if (mRoleInfo != null) {
            mRoleInfo.setRoleLevel(level);
        }
    }

    /**
     * Checks role id, server id and the real-name gate, then the indulge check. ret -4001 shows
     * the reminder dialog and does not start payment; any other ret, or a network failure, opens
     * PayActivity. On the -4001 path mPayinfo stays set.
     */
    public void pay(Payinfo payinfo) {
        mPayinfo = payinfo;
        if (TextUtils.isEmpty(payinfo.getRoleId())) {
            SdkCore.get().showToast("请在Payinfo设置角色id");
            return;
        }
        if (TextUtils.isEmpty(mPayinfo.getServerId())) {
            SdkCore.get().showToast("请在Payinfo设置服务器id");
            return;
        }
        if (VerifyRealnameDialog.showPayVerifyDialog(mActivity)) {
            return;
        }
        //弹窗等结果
        Map<String, Object> params = CheckindulgeRequestInfo.buildParams(mActivity, payinfo.getAmount());
        RequestHelper.createRequest(mActivity, params, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String requestContent) {
                JSONObject j = JSONObject.parseObject(requestContent);
                int result = j.getInteger("ret");
                if (result == -4001) {
                    new FangchenmiDialog(mActivity, "防沉迷提醒", j.getString("msg"), FangchenmiDialog.PAY, false).show();
                } else {
                    _startPay();
                    mPayinfo = null;
                }
            }

            @Override
            public void onFailed(int what, String requestContent) {
                _startPay();
                mPayinfo = null;
            }
        });
    }

    /**
     * Reads mPayinfo, so callers must call it before clearing that field.
     */
    private void _startPay() {
        Intent intent = PayActivity.createIntent(mActivity, mPayinfo);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(ResourceUtil.getAnimId(mActivity, "ppa_activity_enter_anim"), ResourceUtil.getAnimId(mActivity, "ppa_activity_exit_anim"));
    }

    public void update() {
        if (updateView == null) {
            updateView = new UpdateDialog(mActivity);
            updateView.register();
        }
        updateView.show();
    }

    /**
     * Only shows a confirmation. The host gets onQuit only when the user confirms; cancel just
     * dismisses.
     */
    public void quit(Activity activity) {
        showDialog(activity);
    }

    //region 退出游戏
    private void showDialog(final Activity context) {
        CommonDialog quitDialog = new CommonDialog(context, "退出游戏", "是否确认退出游戏？");
        quitDialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        quitDialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the float view and the welcome view before notifying the host.
                removeFloatView();
                LoginManager.get().releaseWelcomeView();
                dialog.dismiss();
                mYPSdkListener.onQuit(YPCode.CODE_SUCCESS, "退出游戏成功");
            }
        });
        quitDialog.setLeftButtonText("再玩一会");
        quitDialog.setRightButtonText("结束游戏");
        quitDialog.show();
    }

    //endregion


    public void onCreate(Activity activity) {
        // Stores the activity only. A handler created earlier keeps its own activity for toasts,
        // while other handler branches use this field.
        mActivity = activity;
    }

    /**
     * 在生命周期onStart调用
     */
    public void onStart() {
        // Resumes the timer only if the service is already connected; a pending bind starts it in
        // onServiceConnected instead.
        startTimeService();
    }

    /**
     * 在生命周期onResume调用
     */
    public void onResume() {
    }

    /**
     * 在生命周期onPause调用
     */
    public void onPause() {
    }

    /**
     * 在生命周期onStop调用
     */
    public void onStop() {
        stopTimeService();
    }

    /**
     * 在生命周期onDestroy调用
     */
    public void onDestroy() {
        // Detaches the float view but keeps the reference; addMyFloatViewToWindow builds a new one
        // for a different activity.
        AccountManager.get().exit();
        if (mMyFloatView != null) {
            if (mMyFloatView.isAttachedToWindow()) {
                mMyFloatView.removeFromWindow();
            }
        }

        destroyTimeService(mActivity);
    }

    /**
     * 在生命周期onNewIntent调用
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 在生命周期onActivityResult调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InstallGameManager.get().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards to InstallGameManager first. It then reacts only under forced permission and
     * request code 0x11, the code used by getPermission and the dialog, and reads only the first
     * grant result. A grant dismisses the dialog and retries login; a denial shows the dialog,
     * which is not rebuilt if one already exists.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        InstallGameManager.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Utils.isForcePermission()) {
            if (requestCode == 0x11) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showToast("授权成功");
                    if (mPermissionDialog != null) {
                        mPermissionDialog.dismiss();
                        mPermissionDialog = null;
                    }
                    isDevicePermission = true;
                    login();
                } else {
                    showToast("授权失败,请点击授权");
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * If access is already granted, it sets the flag and re-enters login, which now passes the
     * permission check. Otherwise it requests access and waits for onRequestPermissionsResult. If
     * the check throws, the request is made on the passed context.
     */
    private void getPermission(Activity context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 0x11);
            } else {
                isDevicePermission = true;
                login();
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 0x11);
        }
    }


    //*******************************************弹窗*************************************************************************
    private void showPermissionDialog() {
        if (isDevicePermission) {
            return;
        }
        if (mPermissionDialog == null) {
            mPermissionDialog = new CommonDialog(mActivity, "授权", "为了更好的游戏体验，请点击授权");
            mPermissionDialog.setLeftButtonText("关闭游戏");
            mPermissionDialog.setRightButtonText("授权");
            mPermissionDialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mYPSdkListener.onQuit(YPCode.CODE_SUCCESS, "exit");
                    mActivity.finish();
                    System.exit(0);
                }
            });
            mPermissionDialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, 0x11);
                }
            });
            mPermissionDialog.show();
        }
    }


    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * The handler is bound to the main looper, so messages posted from network callbacks run on
     * the UI thread. It captures whatever mActivity is at creation time.
     */
    public YPSdkHandler getHandler() {
        if (mYingpaiSdkHandler == null) {
            mYingpaiSdkHandler = new YPSdkHandler(mActivity);
        }
        return mYingpaiSdkHandler;
    }

    public Activity getGameActivity() {
        return mActivity;
    }


    /**
     * youke Timer
     **/
    public void createTimeService(final Activity activity) {
        // Binding happens only when neither the service nor a connection exists, so repeated calls
        // do not bind twice.
        if (gameTimeService == null && mGameTimeServiceConnection == null) {
            Intent intent = new Intent(activity, GameTimeService.class);
            mGameTimeServiceConnection = new GameTimeServiceConnection();
            activity.bindService(intent, mGameTimeServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void destroyTimeService(final Activity activity) {
        // Unbinds whenever a binding exists, whether or not the service has connected yet.
        if (mGameTimeServiceConnection != null) {
            // The timer is stopped before unbinding while the binder is still usable.
            stopTimeService();
            activity.unbindService(mGameTimeServiceConnection);
            gameTimeService = null;
            mGameTimeServiceConnection = null;
        }
    }

    public void startTimeService() {
        if (gameTimeService != null) {
            gameTimeService.startTimer();
        }
    }

    public void stopTimeService() {
        if (gameTimeService != null) {
            gameTimeService.stopTimer();
        }
    }

    /**
     * On connect, the binder is cast and the timer starts at once. On disconnect only the service
     * is cleared and the connection kept, so destroyTimeService still unbinds and
     * createTimeService skips until then.
     */
    private class GameTimeServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            gameTimeService = (GameTimeService.IGameTimeService) iBinder;
            gameTimeService.startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            gameTimeService = null;
        }
    }

    /**
     * 头条渠道
     */
    public void checkOrder() {
        if (!Utils.isUseJrtt()) {
            return;
        }
        DBOrder.OrderRecord startOrderRecord = DBOrder.getInstance().getStartOrders();
        if (startOrderRecord != null) {
            int now = (int) (System.currentTimeMillis() / 1000);
            // Ages are in seconds. A record created 90000 s ago exceeds 86400 s, one day, so it is
            // marked failed without a request.
            if (now - startOrderRecord.getCreatetime() > 86400) {
                DBOrder.getInstance().setOrderFail("" + startOrderRecord.getOrderid());
                return;
            }
            LogUtil.e("start request:" + startOrderRecord.toString());
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("apitype", "pay_check");
            body.put("app_id", SdkCore.get().getAppInfo().getAppId());
            body.put("game_order_id", startOrderRecord.getOrderid());
            body.put("time", System.currentTimeMillis() / 1000);
            // The sign is computed after the other fields are set and is added last, so it covers
            // exactly those four fields.
            body.put("sign", CommonRequestInfo.createSign(body));
            // The retry count is raised before the request, so the ret 1 branch reads a count that
            // includes this attempt.
            DBOrder.getInstance().updateOrderRetry("" + startOrderRecord.getOrderid());

            RequestHelper.createRequest(HttpConstants.SERVER(), body, startOrderRecord.getOrderid(), null, new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String requestContent) {
                    JSONObject j = JSONObject.parseObject(requestContent);
                    if (j.containsKey("ret") && j.getInteger("ret") == 0) {
                        LogUtil.d("请求成功");
                        reportToJrtt(tag);
                        DBOrder.getInstance().setOrderSuccess(tag);
                    } else if (j.containsKey("ret") && j.getInteger("ret") == 1) {
                        LogUtil.e("retry");
                        DBOrder.OrderRecord v = DBOrder.getInstance().selectOrder(tag);
                        // A stored retry of 3 gives delay 2 and a wait of 2*60*2 = 240 s; a retry
                        // of 1 gives 0, which falls back to 60 s.
                        int delay = v.getRetry() - 1;
                        if (delay > 0) {
                            checkPayDelay(delay * 60 * delay);
                        } else {
                            checkPayDelay(60);
                        }
                    } else if (j.containsKey("ret") && j.getInteger("ret") != 0) {
                        LogUtil.e("请求失败");
                        DBOrder.getInstance().setOrderFail(tag);
                    }
                }

                @Override
                public void onFailed(int what, String requestContent) {
                    LogUtil.e("检查订单失败");
                    checkPayDelay(60 * 2);
                }
            });
        } else {
            LogUtil.d("没有要上报的订单");
        }
    }

    /**
     * Same request and response handling as checkOrder, except there is no one-day cutoff, no
     * retry increment and no rescheduling on network failure. Its ret 1 branch schedules the
     * regular checkOrder.
     */
    private void checkOrderImmediately() {
        if (!Utils.isUseJrtt()) {
            return;
        }
        DBOrder.OrderRecord startOrderRecord = DBOrder.getInstance().getStartOrders();
        if (startOrderRecord != null) {
            LogUtil.e("start request:" + startOrderRecord.toString());
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("apitype", "pay_check");
            body.put("app_id", SdkCore.get().getAppInfo().getAppId());
            body.put("game_order_id", startOrderRecord.getOrderid());
            body.put("time", System.currentTimeMillis() / 1000);
            body.put("sign", CommonRequestInfo.createSign(body));

            RequestHelper.createRequest(HttpConstants.SERVER(), body, startOrderRecord.getOrderid(), null, new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String requestContent) {
                    JSONObject j = JSONObject.parseObject(requestContent);
                    if (j.containsKey("ret") && j.getInteger("ret") == 0) {
                        LogUtil.d("请求成功");
                        reportToJrtt(tag);
                        DBOrder.getInstance().setOrderSuccess(tag);
                    } else if (j.containsKey("ret") && j.getInteger("ret") == 1) {
                        LogUtil.e("retry");
                        DBOrder.OrderRecord v = DBOrder.getInstance().selectOrder(tag);
                        int delay = v.getRetry() - 1;
                        if (delay > 0) {
                            checkPayDelay(delay * 60 * delay);
                        } else {
                            checkPayDelay(60);
                        }
                    } else if (j.containsKey("ret") && j.getInteger("ret") != 0) {
                        LogUtil.e("请求失败");
                        DBOrder.getInstance().setOrderFail(tag);
                    }
                }

                @Override
                public void onFailed(int what, String requestContent) {
                    LogUtil.e("检查订单失败");
                }
            });
        } else {
            LogUtil.d("没有要上报的订单");
        }
    }

    /**
     * The start event follows init here, and also after the OAID callback; isLogStart lets only
     * the first of these send it.
     */
    public void initMutilSdk() {
        MutilSdk.get().initMutilSdk(mActivity);
        logStart();
    }

    private void setOaid() {
        MdidSdkHelper.InitSdk(mActivity, true,new IIdentifierListener() {
            @Override
            public void OnSupport (boolean isSupport, IdSupplier _supplier)
            {
                // The OAID is stored only when the device reports support. logStart runs either
                // way.
                if(_supplier != null && isSupport){
                    YPApp.moaid = _supplier.getOAID();
                }
                logStart();
            }
        });
    }

    private boolean isLogStart = false;
    private void logStart() {
        if (isLogStart) {
            return;
        }
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("apitype", "event");
        body.put("ver", 1);
        body.put("data", LogRequestInfo.buildRequestInfo(mActivity));
        RequestHelper.createRequest(body);
        // The flag is set after the request is created, so only the first logStart call sends the
        // event.
        isLogStart = true;
    }

    /**
     * Tells the host first, then builds the report from the stored order record. That record must
     * exist, because its fields are read without a check.
     */
    public void reportToJrtt(String order) {
        //上报头条
        if (mYPSdkListener != null) {
            mYPSdkListener.onPay(YPCode.CODE_SUCCESS, order);
        }
        DBOrder.OrderRecord mOrderRecord = DBOrder.getInstance().selectOrder(order);
        PayReportInfo mPayReportInfo = new PayReportInfo();
        mPayReportInfo.setMoney(mOrderRecord.getMoney());
        mPayReportInfo.setProductId(mOrderRecord.getProductId());
        mPayReportInfo.setProductName(mOrderRecord.getProductName());
        mPayReportInfo.setPayType(mOrderRecord.getPayType());
        mPayReportInfo.setProductType(mOrderRecord.getProductType());
        MutilSdk.get().payReport(mPayReportInfo);
    }

    public void checkPayDelay(int time) {
        Message msg = Message.obtain();
        msg.what = HANDLER_CODE_SHOW_CHECK_ORDER;
        // Takes seconds: 120 is posted with a 120000 ms delay and arrives as
        // HANDLER_CODE_SHOW_CHECK_ORDER, which runs checkOrder.
        mYingpaiSdkHandler.sendMessageDelayed(msg, time * 1000);
    }

    public void showToast(String string) {
        Message message = Message.obtain();
        message.what = HANDLER_CODE_SHOW_TOAST;
        message.obj = string;
        // Posting through the handler lets showToast be called from any thread; the toast still
        // shows on the main thread.
        mYingpaiSdkHandler.sendMessage(message);
    }

    public void showToast(String string, int time) {
        Message message = Message.obtain();
        message.what = HANDLER_CODE_SHOW_TOAST;
        message.obj = string;
        // Here the delay is already in milliseconds, unlike checkPayDelay, which takes seconds.
        mYingpaiSdkHandler.sendMessageDelayed(message, time);
    }


    public void checkFangcenmi() {
        //弹窗等结果
        Map<String, Object> params = CheckindulgeRequestInfo.buildCheckUnderAgeParams(mActivity);
        // Shows the reminder only for ret -4001. Other results and network failures are ignored.
        RequestHelper.createRequest(mActivity, params, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String requestContent) {
                JSONObject j = JSONObject.parseObject(requestContent);
                int result = j.getInteger("ret");
                if (result == -4001) {
                    new FangchenmiDialog(mActivity, "防沉迷提醒", j.getString("msg"), FangchenmiDialog.INVALID_TIME, false).show();
                }
            }

            @Override
            public void onFailed(int what, String requestContent) {

            }
        });
    }

    /**
     * 内部Handler类
     */
    public class YPSdkHandler extends Handler {
        /**
         * Used only by the toast branch; every other branch uses the outer mActivity.
         */
        Activity activity;

        public YPSdkHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_CODE_SHOW_SUCCESS_VIEW) {
                LogUtil.dwithLine("show login success view");
                /** 登录成功之后显示欢迎界面 */
                LoginManager.get().showLoginSuccessView(mActivity);
            } else if (msg.what == HANDLER_CODE_SHOW_MARQUEEVIEW) {
                /** 滚动消息 */
                PayActivity.exit();
                // Both marquee branches close PayActivity, show the reminder with the posted text
                // and hide any real-name dialog. They differ only in the final FangchenmiDialog
                // flag.
                String content = (String) msg.obj;
                new FangchenmiDialog(mActivity, "防沉迷提醒", content, FangchenmiDialog.INVALID_TIME, false).show();
                VerifyRealnameDialog.hideDialog();
            } else if (msg.what == HANDLER_CODE_SHOW_MARQUEEVIEW_EXIT) {
                /** 滚动消息 */
                PayActivity.exit();
                String content = (String) msg.obj;
                new FangchenmiDialog(mActivity, "防沉迷提醒", content, FangchenmiDialog.INVALID_TIME, true).show();
                VerifyRealnameDialog.hideDialog();
            } else if (msg.what == HANDLER_CODE_SHOW_TOAST_YOUKE) {
                /** 游客试玩消息 */
                if (!VerifyRealnameDialog.isShowDialog()) {
                    String content = (String) msg.obj;
                    VerifyRealnameDialog.showYoukeVerifyDialog(mActivity, content);
                }
            } else if (msg.what == HANDLER_CODE_REQUEST_PERMISSION) {
                // 不做处理
            } else if (msg.what == HANDLER_CODE_SHOW_IDAUTH) {
                /** 实名认证弹窗 */
                VerifyRealnameDialog.showLoginVerifyDialog(mActivity);
            } else if (msg.what == HANDLER_CODE_SHOW_TOAST) {
                /** 通知文案 */
                String content = (String) msg.obj;
                ToastUtil.show(activity, content);
            } else if (msg.what == HANDLER_CODE_SHOW_CHECK_ORDER) {
                checkOrder();
            } else if (msg.what == HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY) {
                checkOrderImmediately();
            } else if (msg.what == HANDLER_CODE_REALNAME_QUERY) {
                /** 查询实名认证 */
                VerifyRealnameDialog.queryLoginVerify();
            } else if (msg.what == HANDLER_CODE_SHOW_LOGIN_VIEW) {
                Intent intent = UserActivity.createIntent(mActivity, UserViewEnum.LoginView);
                mActivity.startActivity(intent);
            }
        }
    }

}
