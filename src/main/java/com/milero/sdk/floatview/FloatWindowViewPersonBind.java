/*
 * Phone-binding popup: the user enters a phone number, requests a verification code, then submits
 * the number and code to bind them to the logged-in account. Pressing the send-code button calls
 * VerifyCode with the account name and the entered phone. Its success callback sets
 * isSendVerifyCodeSuccess, which bind() requires before it validates input and sends the request.
 * When ret is 0, the cached user is marked as bound with the phone returned by the server, and the
 * popup closes.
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
import com.milero.sdk.param.UserBindRequestInfo;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

public class FloatWindowViewPersonBind extends FloatWindowViewPersonBase {
    EditText phoneEdit;
    EditText codeEdit;
    private VerifyCode mVerifyCodeButton;
    /**
     * Set only by the VerifyCode success callback, and it stays true for the life of this popup.
     */
    private boolean isSendVerifyCodeSuccess = false;
    public FloatWindowViewPersonBind(Context context) {
        super(context,"ppa_floatwindow_select_person_bind");
        initView();
    }

    private void initView(){
        phoneEdit = (EditText) findView("et_phone");
        codeEdit = (EditText) findView("et_verifyvode");
        Button codeBtn = (Button) findView("codebutton");
        Button okBtn = (Button)findView( "btn_enter");
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        mVerifyCodeButton = new VerifyCode(mContext,codeBtn);
        // 初始化发送验证码按钮状态
        mVerifyCodeButton.setVerifyButtonState(VerifyCode.STATE_ENABLE);

    }

    @Override
    void onClose() {
        // Stops the VerifyCode countdown when the popup is dismissed by any path.
        mVerifyCodeButton.delCountTime();
    }

    private void getVerifyCode() {
        String username = AccountManager.get().getUser().getUser_name();
        // The "bind_phone" argument tells VerifyCode which operation the code is for; the phone
        // number is read from the field at the moment of the click.
        mVerifyCodeButton.getVerifyCode(username, phoneEdit.getText().toString(), "bind_phone", new VerifyCode.VerifyCodeListener() {
            @Override
            public void onSuccess() {
                isSendVerifyCodeSuccess = true;
            }
        });
    }

    private void bind() {
        if(!isSendVerifyCodeSuccess){
            SdkCore.get().showToast("未发送验证码");
            return;
        }
        String mobilePhoneNum = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        // The request is sent only when both the phone and the code pass the Utils checks;
        // otherwise nothing is sent.
        if (Utils.checkPhone(mContext,mobilePhoneNum) && Utils.checkVerifyCode(mContext,code)) {
            Map<String, Object> params = UserBindRequestInfo.buildParams(mContext,
                    AccountManager.get().getUser().getUser_name(), mobilePhoneNum, code);

            RequestHelper.createRequest((Activity) mContext, params, "", new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String response) {
                    JSONObject content = JSONObject.parseObject(response);
                    // A ret of 0 means success; any other value shows the server's msg and leaves
                    // the popup open for another try.
                    if(content.getInteger("ret") == 0){
                        SdkCore.get().showToast("绑定成功");
                        JSONObject dataObj = content.getJSONObject("data");
                        // The bound number is read from the data field nested inside the data
                        // object.
                        String mobile = dataObj.getString("data");
                        AccountManager.get().getUser().setIs_bindphone(1);
                        AccountManager.get().getUser().setUser_phone(mobile);
                        // Closing dismisses the popup, which triggers onClose and stops the code
                        // countdown.
                        close();
                    }else{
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
