/*
 * Runs account-and-password login and fans the result out to the rest of the SDK. doLogin sends
 * the request tagged "account|password" and hands the reply to parseLogin, which on ret 0 stores
 * the user, token and account through AccountManager, shows the float view if enabled, reports the
 * login and notifies both the caller's listener and the SDK-wide YPSdkListener. Any other ret logs
 * out locally and shows the server's message. The welcome view is kept in a field so doLogout can
 * destroy it.
 */
package com.milero.sdk.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.UserLoginRequestInfo;
import com.milero.sdk.user.view.LoginSuccessView;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;
import com.yp.mutil.MutilSdk;

import java.util.Map;

public class LoginManager {

    public static String LOGIN_TAG_QUICK = "login_quick";//快速登录
    public static String LOGIN_TAG_NORMAL = "login_normal";//普通登录
    public static String LOGIN_TAG_REGISTER_TO_LOGIN = "login_register_to_login";//注册成功后直接登录
    private LoginSuccessView mSwitchXHLoginSuccessView;
    private static LoginManager instance;
    private LoginListener loginListener;

    private LoginManager() {
    }

    public static LoginManager get() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    /**
     * Reads the "code" field of a JSON reply, whereas parseLogin reads "ret".
     */
    public int getContentCode(String content) {
        return JSONObject.parseObject(content).getInteger("code");
    }

    public String getContentMsg(String content) {
        return JSONObject.parseObject(content).getString("msg");
    }

    public void parseLogin(Activity activity, String tag, String content, LoginListener listener) {
        final JSONObject json = JSONObject.parseObject(content);

        final int code = json.getInteger("ret");
        if (code == 0) {
            JSONObject data = json.getJSONObject("data");
            final UserInfo user = JSONObject.parseObject(data.toJSONString(), UserInfo.class);
            LogUtil.e("登录成功！");

            AccountManager.get().setUser(user);
            // Splits at the first pipe only, so a password containing pipes stays whole: "bob|a|b"
            // gives account "bob" and password "a|b". A tag without a pipe leaves the user set but
            // returns before the token is saved and before any listener is told.
            String[] datas = tag.split("\\|", 2);

            if (datas.length != 2) {
                SdkCore.get().showToast("登陆后异常");
                return;
            }
            String account = datas[0];
            String password = datas[1];
            AccountManager.get().saveToken(user.getSession_id());

            // The deadline slot takes the current epoch seconds, the last-login name reuses the
            // account string, and the account type is 0.
            AccountManager.get().saveAccount(user.getUser_id(), account, password, System.currentTimeMillis() / 1000 + "", account, 0);
            //登录悬浮框
            if (Utils.isShowFloatView()) {
                SdkCore.get().addMyFloatViewToWindow();
                SdkCore.get().showFloatView();
            }

            //日志上报
            MutilSdk.get().loginReport(user.getUser_id());

            if (null != listener) {
                listener.onComplete(true);
            }
            // The caller's listener hears first, before the SDK marks itself logged in and calls
            // the global listener.
            SdkCore.get().setLogin(true);
            YPSdkListener resultlistener = SdkCore.get().getYPSdkListener();
            if (resultlistener != null) {
                resultlistener.onLogin(YPCode.CODE_SUCCESS, new LoginInfo(user.getUser_id(), user.getSession_id()));
            }
        } else {
            if (null != listener) {
                listener.onComplete(false);
            }
            AccountManager.get().logout();
            SdkCore.get().setLogin(false);
            SdkCore.get().showToast(json.getString("msg"));
        }
    }

    public void doLogin(final Activity activity, final String account, final String password, final LoginListener listener) {
        this.loginListener = listener;

        Map<String, Object> params = UserLoginRequestInfo.buildParams(activity, account, password);
        // The tag carries the credentials to onSucceed, which passes the tag it receives on to
        // parseLogin.
        String tag = account + "|" + password;
        RequestHelper.createRequest(activity, params, tag, new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String content) {
                parseLogin(activity, tag, content, listener);
            }

            @Override
            public void onFailed(int what, String errMsg) {
                // A network failure only tells the caller's listener; login state and the global
                // listener are left as they were.
                if (null != listener) {
                    listener.onComplete(false);
                }
            }
        });

    }


    public void doLogout(Activity context) {
        releaseWelcomeView();
        SdkCore.get().getYPSdkListener().onLogout(YPCode.CODE_SUCCESS);
    }

    //登录成功的欢迎界面
    public void showLoginSuccessView(Activity activity) {
        mSwitchXHLoginSuccessView = LoginSuccessView.showSwitchLoginSuccessView(activity,
                new LoginSuccessView.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 释放欢迎界面
     */
    public void releaseWelcomeView() {
        if (mSwitchXHLoginSuccessView != null) {
            mSwitchXHLoginSuccessView.destroy();
            mSwitchXHLoginSuccessView = null;
        }
    }

    public interface LoginListener {
        void onComplete(boolean loginSuccess);
    }
}
