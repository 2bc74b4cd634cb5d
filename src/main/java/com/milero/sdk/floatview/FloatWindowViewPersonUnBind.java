/*
 * Phone-unbinding popup: the user types the bound phone number, requests a code, and submits both
 * to detach the number from the logged-in account. getVerifyCode sends the typed number with
 * "unbind_phone" and sets isSendVerifyCodeSuccess on success. unbind() requires that flag,
 * validates the phone and code, and sends them with the account name through
 * UserUnbindRequestInfo. When ret is 0, the cached user's bind flag becomes 0 and its phone
 * becomes empty, so the account menu will then offer binding, and the popup closes.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.manager.VerifyCode;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.UserUnbindRequestInfo;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

public class FloatWindowViewPersonUnBind extends FloatWindowViewPersonBase {

    private EditText phoneEdit;
    private EditText codeEdit;
    private VerifyCode mVerifyCodeButton;
    private boolean isSendVerifyCodeSuccess = false;

    public FloatWindowViewPersonUnBind(Context context) {
        super(context, "ppa_floatwindow_select_person_unbind");
        initView();
    }

    private void initView() {
        phoneEdit = (EditText) findView("et_phone");
        codeEdit = (EditText) findView("et_verifyvode");
        Button codeBtn = (Button) findView("codebutton");
        Button okBtn = (Button) findView("btn_enter");
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbind();
            }
        });
        mVerifyCodeButton = new VerifyCode(mContext,codeBtn);
        // 初始化发送验证码按钮状态
        mVerifyCodeButton.setVerifyButtonState(VerifyCode.STATE_ENABLE);

    }

    @Override
    void onClose() {
        // Stops the countdown on every dismissal path.
        mVerifyCodeButton.delCountTime();
    }



    private void getVerifyCode() {
        // Read at click time; unbind() reads the field again, and that later value is the one it
        // checks and sends.
        String mobilePhoneNum = phoneEdit.getText().toString();
        mVerifyCodeButton.getVerifyCode(mobilePhoneNum, mobilePhoneNum, "unbind_phone", new VerifyCode.VerifyCodeListener() {
            @Override
            public void onSuccess() {
                isSendVerifyCodeSuccess = true;
            }
        });
    }

    private void unbind() {
        // Guard first: nothing is validated or sent until a code has been sent successfully.
        if(!isSendVerifyCodeSuccess){
            SdkCore.get().showToast("未发送验证码");
            return;
        }

        String mobilePhoneNum = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        // The request is sent only when both the phone and the code pass the Utils checks.
        if (Utils.checkPhone(mContext,mobilePhoneNum) && Utils.checkVerifyCode(mContext,code)) {
            Map<String, Object> params = UserUnbindRequestInfo.buildParams(mContext,
                    AccountManager.get().getUser().getUser_name(), mobilePhoneNum, code);
            RequestHelper.createRequest((Activity) mContext, params, "", new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String response) {
                    JSONObject content = JSONObject.parseObject(response);
                    if(content.getInteger("ret") == 0){
                        SdkCore.get().showToast("解除绑定成功");
                        // Reverts what binding set: the flag becomes 0 and the phone becomes an
                        // empty string.
                        AccountManager.get().getUser().setIs_bindphone(0);
                        AccountManager.get().getUser().setUser_phone("");
                        close();
                    }else{
                        // Any ret other than 0 shows the server's msg and leaves the popup open.
                        SdkCore.get().showToast(content.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int what, String errMsg) {
                    LogUtil.e("解除绑定fail");
                    SdkCore.get().showToast("请求失败");
                }
            });
        }
    }




}
