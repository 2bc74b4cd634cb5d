/*
 * Requests an SMS verification code and drives a send button through a 60-second resend countdown.
 * getVerifyCode validates the phone, sends a signed send_code request, and on ret 0 starts
 * countTime and calls the listener. countTime posts a Runnable that ticks once per second, greying
 * the button and showing the remaining seconds until it turns it into a resend button;
 * delCountTime cancels the countdown and restores the first-send look. The context is cast to
 * Activity for the request, so it must be one.
 */
package com.milero.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VerifyCode {
    private Button sendVerifyCodeButton;

    private Context mContext;
    /**
     * Button states for setVerifyButtonState: ENABLE is the first send, INVALID the disabled
     * countdown, ENABLE_AGAIN the resend prompt.
     */
    public static final int STATE_INVALID = 1;
    public static final int STATE_ENABLE = 0;
    public static final int STATE_ENABLE_AGAIN = 2;

    public static final String TYPE_BIND = "bind_phone";
    public static final String TYPE_UNBIND = "unbind_phone";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_RESET_PASSWD = "reset_passwd";


    final int COUNT_TIME = 60;
    Runnable runnable;
    private Handler handler;
    /**
     * Seconds left; counts down from COUNT_TIME and is put back to it when a countdown ends.
     */
    private int recLen = COUNT_TIME;
    private VerifyCodeListener mListener;

    public interface VerifyCodeListener {
        void onSuccess();
    }

    public VerifyCode(Context context, final Button sendVerifyCodeButton) {
        mContext = context;
        this.sendVerifyCodeButton = sendVerifyCodeButton;
    }

    public void getVerifyCode(String name, String phone, String type, VerifyCodeListener listener) {
        this.mListener = listener;
        // An invalid phone sends nothing and never calls the listener.
        if (Utils.checkPhone(mContext, phone)) {

            String time = System.currentTimeMillis() / 1000 + "";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("apitype", "send_code");
            params.put("app_id", SdkCore.get().getAppInfo().getAppId());
            params.put("device", DeviceUtil.getUniqueID(mContext));
            params.put("name", name);
            params.put("phone", phone);
            params.put("time", time);
            params.put("type", type);
            // The sign covers the fields put before it, so a new field must be added above this
            // line to be signed.
            params.put("sign", CommonRequestInfo.createSign(params));

            RequestHelper.createRequest((Activity) mContext, params, "", new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String content) {
                    final JSONObject json = JSONObject.parseObject(content);
                    final int code = json.getInteger("ret");
                    if (code == 0) {
                        SdkCore.get().showToast("请求验证码成功！");
                        // The countdown starts before the listener runs; mListener is read when
                        // the reply arrives, so a setListener call in between changes who is told.
                        countTime();
                        mListener.onSuccess();

                    } else {
                        SdkCore.get().showToast(json.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int what, String errMsg) {
                    SdkCore.get().showToast("请求验证码失败！");
                }
            });
        }
    }

    public VerifyCodeListener getListener() {
        return mListener;
    }

    public void setListener(VerifyCodeListener listener) {
        this.mListener = listener;
    }

    private void countTime() {
        // Handler and Runnable are made once and reused until delCountTime; a Handler built
        // without a looper argument binds to the calling thread's looper, so this must run on a
        // thread that has one, such as the main thread.
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The first tick shows 59: recLen 60 passes the check, drops to 59 and
                    // reposts; at recLen 1 the tick re-enables the button instead, so the last
                    // label shown is 1S.
                    if (recLen > 1) {
                        recLen--;
                        setVerifyButtonState(VerifyCode.STATE_INVALID);
                        sendVerifyCodeButton.setText(String.format(Locale.CHINESE, "重新发送 (%dS)", recLen));
                        handler.postDelayed(this, 1000);
                    } else {
                        recLen = COUNT_TIME;
                        setVerifyButtonState(VerifyCode.STATE_ENABLE_AGAIN);
                    }
                }

            };
        }
        // A zero delay runs the first tick on the next loop pass rather than inline.
        handler.postDelayed(runnable, 0);
    }

    public void delCountTime() {
        setVerifyButtonState(VerifyCode.STATE_ENABLE);
        // Nulling both lets the next countTime build a fresh Handler and Runnable; with no
        // countdown running only the button is reset.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

    public void setVerifyButtonState(int state) {
        if (sendVerifyCodeButton == null) {
            return;
        }
        if (state == STATE_ENABLE) {
            sendVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "ppa_verifycode_btn_bg"));
            sendVerifyCodeButton.setEnabled(true);
            sendVerifyCodeButton.setText("发送验证码");
            sendVerifyCodeButton.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "ppa_vc_color")));
        } else if (state == STATE_INVALID) {
            sendVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "ppa_verifycode_btn_gray_bg"));
            sendVerifyCodeButton.setEnabled(false);
            sendVerifyCodeButton.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "ppa_gray_2")));
        } else if (state == STATE_ENABLE_AGAIN) {
            sendVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "ppa_verifycode_btn_bg"));
            sendVerifyCodeButton.setEnabled(true);
            sendVerifyCodeButton.setText("重新发送");
            sendVerifyCodeButton.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "ppa_vc_color")));
        }
    }
}
