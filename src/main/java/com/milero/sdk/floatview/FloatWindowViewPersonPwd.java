/*
 * Password-reset popup for a user with a bound phone. The number comes from the cached account and
 * is displayed through Utils.makePhoneNum, so the user only enters a new password and the code.
 * Sending the code with "reset_passwd" sets isSendVerifyCodeSuccess on success. modify() requires
 * that flag, then validates the phone, password and code before sending them through
 * UserFindPasswdRequestInfo. A ret of 0 closes the popup; any other value shows the server
 * message.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.manager.VerifyCode;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.UserFindPasswdRequestInfo;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

public class FloatWindowViewPersonPwd extends FloatWindowViewPersonBase {

    private EditText  passwordEdit;
    private EditText verifyCodeEditText;
    private VerifyCode mVerifyCodeButton;
    /**
     * Filled from the account in initView; the user never edits it.
     */
    private String mobilePhoneNum = "";
    private boolean isSendVerifyCodeSuccess = false;

    public FloatWindowViewPersonPwd(Context context) {
        super(context, "ppa_floatwindow_select_person_password");
        initView();
    }

    private void initView() {
        TextView phone = (TextView) findView("phone");
        passwordEdit = (EditText) findView("et_password");
        verifyCodeEditText = (EditText) findView("et_verifyvode");
        Button sendVerifyCodeButton = (Button) findView("codebutton");
        Button okBtn = (Button) findView("btn_enter");
        mobilePhoneNum = AccountManager.get().getUser().getUser_phone();
        // Only the displayed text goes through makePhoneNum; the requests use the raw number.
        phone.setText(Utils.makePhoneNum(mobilePhoneNum));
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modify();
            }
        });
        sendVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        mVerifyCodeButton = new VerifyCode(mContext,sendVerifyCodeButton);
        // 初始化发送验证码按钮状态
        mVerifyCodeButton.setVerifyButtonState(VerifyCode.STATE_ENABLE);

    }

    @Override
    void onClose() {
        mVerifyCodeButton.delCountTime();
    }

    private void modify() {
        // Guard first: no validation or request happens until a code has been sent successfully.
        if(!isSendVerifyCodeSuccess){
            SdkCore.get().showToast("未发送验证码成功");
            return;
        }
        // The checks short-circuit in order (phone, then password, then code), so the first one
        // that fails stops the rest.
        if(Utils.checkPhone(mContext, mobilePhoneNum) &&
                Utils.checkPassword(mContext, passwordEdit.getText().toString()) &&
                Utils.checkVerifyCode(mContext, verifyCodeEditText.getText().toString())
                ){
            String code = verifyCodeEditText.getText().toString();
            String passwd = passwordEdit.getText().toString();
            Map<String,Object> params = UserFindPasswdRequestInfo.buildParams(mContext,mobilePhoneNum,passwd,code);
            RequestHelper.createRequest((Activity) mContext, params, "", new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String response) {
                    JSONObject content = JSONObject.parseObject(response);

                    // On success only a toast and close happen; no cached user field changes,
                    // because the phone and bind state are not affected.
                    if(content.getInteger("ret") == 0){
                        SdkCore.get().showToast("修改成功");
                        close();
                    }else{
                        SdkCore.get().showToast(content.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int what, String errMsg) {
                    LogUtil.e("---------------fail");
                    SdkCore.get().showToast("请求失败");
                }
            });
        }
    }

    private void getVerifyCode() {
        // The account's phone is passed as both leading arguments, whereas the bind flow passes
        // the user name first.
        mVerifyCodeButton.getVerifyCode(mobilePhoneNum, mobilePhoneNum, "reset_passwd", new VerifyCode.VerifyCodeListener() {
            @Override
            public void onSuccess() {
                isSendVerifyCodeSuccess = true;
            }
        });
    }



}
