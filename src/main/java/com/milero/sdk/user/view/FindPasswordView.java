/*
 * Drives the reset-password screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password. getVerifyCode hands the phone number to a VerifyCode
 * helper that owns the send button and its countdown, and only its success callback sets
 * isSendVerifyCodeSuccess. modify refuses to submit until that flag is set, validates all three
 * fields and sends one request built by UserFindPasswdRequestInfo. initData clears the flag and
 * code field each time the screen is shown, and both a successful reset and onDestroy stop the
 * countdown.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.VerifyCode;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.UserFindPasswdRequestInfo;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;
import com.milero.sdk.user.UserViewEnum;
import com.milero.sdk.util.Utils;

import java.util.Map;

public class FindPasswordView extends UserBaseView implements View.OnClickListener {
    private EditText accountEditText;
    private TextView backTextView;
    private Button findButton;
    private LinearLayout llBackLogin;
    /**
     * Wraps sendVerifyCodeButton; it is created last in initView, so it exists only after the
     * button has been looked up.
     */
    private VerifyCode mVerifyCodeButton;
    private EditText passwdEditText;
    private Button sendVerifyCodeButton;
    private EditText verifyCodeEditText;
    private String smsCode = "";
    /**
     * Gate for modify: false until the verification-code request reports success, and reset to
     * false by initData.
     */
    private boolean isSendVerifyCodeSuccess = false;

    public FindPasswordView(Context context) {
        super(context);
    }

    public FindPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 描述：初始化View
     */
    @Override
    public void initView(Context context, AttributeSet attrs) {
        // The layout must be inflated before the findViewId lookups below, which search inside it.
        mView = createView("ppa_user_findpassword_view");
        setTitle("重置密码");
        accountEditText = findViewId("et_account");
        passwdEditText = findViewId("et_password");
        verifyCodeEditText = findViewId("et_verifyvode");
        sendVerifyCodeButton = findViewId("btn_find_account_pas");
        findButton = findViewId("btn_enter");
        backTextView = findViewId("back_to_login");

        findButton.setOnClickListener(this);
        sendVerifyCodeButton.setOnClickListener(this);
        backTextView.setOnClickListener(this);


        mVerifyCodeButton = new VerifyCode(mContext, sendVerifyCodeButton);
    }

    @Override
    public void onClick(View v) {
        // Ignores the tap when isDoubleClick reports a repeat, so one press cannot send two code
        // or reset requests.
        if (isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == getViewId("btn_enter")) {
            modify();
        } else if (id == getViewId("btn_find_account_pas")) {
            getVerifyCode();
        } else if (id == getViewId("back_to_login")) {
            // Assumes the hosting context is a UserActivity, which swaps this screen for the login
            // view in place.
            UserActivity activity = (UserActivity) mContext;
            activity.OnReplaceView(UserViewEnum.LoginView, null);
        }
    }

    @Override
    public void initData() {
        // Runs when the screen is (re)shown: a code sent on an earlier visit no longer unlocks
        // submission, and the send button is enabled again.
        isSendVerifyCodeSuccess = false;
        smsCode = "";
        verifyCodeEditText.setText("");
        mVerifyCodeButton.setVerifyButtonState(VerifyCode.STATE_ENABLE);
    }

    @Override
    public UserViewEnum getViewIndex() {
        return UserViewEnum.FindPasswordView;
    }

    @Override
    public void setView() {

    }

    /**
     * 描述：获取验证码
     */
    private void getVerifyCode() {
        String mobile = accountEditText.getText().toString();
        // The phone number is passed as both of the first two arguments, with "reset_passwd" as
        // the purpose, and the listener only records success.
        mVerifyCodeButton.getVerifyCode(mobile, mobile, "reset_passwd", new VerifyCode.VerifyCodeListener(){
            @Override
            public void onSuccess() {
                isSendVerifyCodeSuccess = true;
            }
        });
    }

    /**
     * 描述：修改密码
     */
    private void modify() {
        // Checked before any field validation, so with no successful code send the user sees only
        // this toast.
        if(!isSendVerifyCodeSuccess){
            SdkCore.get().showToast("未发送验证码成功");
            return;
        }
        // The && chain stops at the first check that fails, so phone, then password, then code are
        // validated in that order and no request is made unless all pass.
        if (Utils.checkPhone(mContext, accountEditText.getText().toString()) &&
                Utils.checkPassword(mContext, passwdEditText.getText().toString()) &&
                Utils.checkVerifyCode(mContext, verifyCodeEditText.getText().toString())) {
            String mobile = accountEditText.getText().toString();
            String code = verifyCodeEditText.getText().toString();
            String passwd = passwdEditText.getText().toString();
            Map<String, Object> params = UserFindPasswdRequestInfo.buildParams(mContext, mobile, passwd, code);
            RequestHelper.createRequest((Activity) mContext, params, "", new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String response) {
                    JSONObject content = JSONObject.parseObject(response);
                    // The server reports success as ret == 0; any other value shows the server's
                    // msg text instead.
                    if (content.getInteger("ret") == 0) {
                        SdkCore.get().showToast("修改成功");
                        //跳到登录界面
                        UserActivity activity = (UserActivity) mContext;
                        // Stops the resend countdown before leaving the screen.
                        mVerifyCodeButton.delCountTime();
                        // With a game role already present the reset ends by logging out;
                        // otherwise the user is sent straight back to the login view.
                        if(SdkCore.get().getRole() != null){
                            SdkCore.get().logout();
                        }else{
                            activity.OnReplaceView(UserViewEnum.LoginView, "");
                        }

                    } else {
                        SdkCore.get().showToast(content.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int what, String errMsg) {
                    SdkCore.get().showToast("请求失败");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the view is torn down.
        mVerifyCodeButton.delCountTime();
    }
}
