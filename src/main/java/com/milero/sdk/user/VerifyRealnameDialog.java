/*
 * Shows a real-name verification dialog in which the user enters a name and ID number, and checks
 * or polls the verification status on the server. The static entry points look at the current
 * user's is_idauth value and either open the dialog or first send a signed status request. A
 * submit or status response with ret 0 sets the local user flag to 1 and calls
 * SdkCore.checkFangcenmi. A ret of 1 posts HANDLER_CODE_REALNAME_QUERY to the SdkCore handler
 * after 20 seconds. The static fields track the latest dialog and the retry count that
 * queryLoginVerify uses.
 */
package com.milero.sdk.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.CommonRequestInfo;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证弹窗
 */
public class VerifyRealnameDialog extends Dialog {
    /**
     * Inflated layout; until init inflates it, findViewId returns null.
     */
    private View rootView;

    /**
     * Holds the most recently constructed instance, set in the constructor. hideDialog and
     * isShowDialog act only on it, so an older dialog still on screen is not reached.
     */
    private static VerifyRealnameDialog dialog = null;

    /**
     * Modes passed as loginPayNone. LOGIN and PAY give the cancel button a plain dismiss. YOUKE,
     * and any other value through the else branch, turns cancel into a logout button.
     */
    public static final int LOGIN = 1;
    public static final int PAY = 2;
    public static final int YOUKE = 3;

    private Context mContext;

    private Button cancelButton, submitButton;
    private EditText idCardEditText, realNameEditText, phoneEditText;
    private TextView tvTitle;
    private ImageView closeImageView;
    private TextView tips;
    /**
     * Shared by all instances and reset to 0 by every init. Example: five pending results in a row
     * move it 0→1→2→3→4 while scheduling four re-queries, and the fifth shows the failure toast.
     */
    private static int retry_auth = 0;

    /**
     * The context is later cast to Activity when submitting, so callers must pass an Activity.
     */
    public VerifyRealnameDialog(final Context context, int loginPayNone, String tip) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        mContext = context;
        init(loginPayNone, tip);
        this.setCanceledOnTouchOutside(false);
        dialog = this;
    }

    /**
     * Looks up a view by its resource name rather than by a compiled id; the result is cast to
     * whatever type the assignment expects.
     */
    private <T extends View> T findViewId(final String name) {
        if (rootView != null) {
            return rootView.findViewById(ResourceUtil.getId(mContext, name));
        }
        return null;
    }

    /**
     * Order matters: the layout must be set before any findViewId call, and setIsForceRealName
     * must run after closeImageView is found because it uses that view.
     */
    private void init(final int loginPayNone, final String tip) {
        retry_auth = 0;
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(getContext(), "ppa_user_realname"), null);
        setContentView(rootView);

        tvTitle = findViewId("tv_login_title");
        tvTitle.setText("实名认证");

        idCardEditText = findViewId("et_idcard");
        realNameEditText = findViewId("et_realname");
        phoneEditText = findViewId("et_realphone");
        submitButton = findViewId("btn_confirm");
        closeImageView = findViewId("iv_close");
        cancelButton = findViewId("btn_cancel");

        // With forced verification the cancel button is hidden, leaving submit as the only way out
        // of the dialog.
        if (Utils.isForceIdauth()) {
            cancelButton.setVisibility(View.GONE);
        }

        tips = findViewId("tips");

        // Always forced here. The close icon is hidden and back or outside touches do not cancel,
        // so only the cancel button or a ret 0 or ret 1 submit result closes the dialog.
        setIsForceRealName(true);

        // LOGIN leaves the tip text that comes from the layout.
        if (loginPayNone == PAY) {
            tips.setText("根据国家相关法规，在充值前需要您进行实名认证");
        } else if (loginPayNone == YOUKE) {
            tips.setText(tip);
        }

        if (loginPayNone == LOGIN || loginPayNone == PAY) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancelButton.setText("退出登录");

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes even when no listener is registered; logout and the
                    // onLogout callback happen only when there is one.
                    dismiss();
                    YPSdkListener listener = SdkCore.get().getYPSdkListener();
                    if (listener != null) {
                        SdkCore.get().logout();
                        listener.onLogout(YPCode.CODE_SUCCESS);
                    }
                }
            });
        }

        submitButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onClickFilter(View v) {
                String idCard = idCardEditText.getText().toString();
                String userName = realNameEditText.getText().toString();
                phoneEditText.getText().toString();

                // Either helper returning false stops the submit before any request is built.
                if (!Utils.checkRealName(mContext, userName)) {
                    return;
                }
                if (!Utils.checkIdCardNum(mContext, idCard)) {
                    return;
                }

                // is_idauth 0 marks a submission that carries id_number and real_name. The status
                // check in showLoginVerifyDialog sends 2 with neither.
                Map<String, Object> params = new HashMap<>();
                params.put("apitype", "id_auth_v2");
                params.put("app_id", SdkCore.get().getAppInfo().getAppId());
                params.put("user_id", AccountManager.get().getUid());
                params.put("is_idauth", 0);
                params.put("id_number", idCard);
                params.put("real_name", userName);
                // Seconds since the epoch, not milliseconds.
                params.put("time", System.currentTimeMillis() / 1000);
                // The sign is computed over the map as filled so far, so any new parameter must be
                // put before this line.
                params.put("sign", CommonRequestInfo.createSign(params));
                RequestHelper.createRequest((Activity) mContext, params, "", new HttpListener() {
                    @Override
                    public void onSucceed(int what, String tag, String response) {
                        JSONObject object = JSONObject.parseObject(response);
                        // On ret 0 the local flag becomes 1, so later checks such as
                        // showPayVerifyDialog treat the user as verified without asking the
                        // server.
                        if (object.getInteger("ret") == 0) {
                            dismiss();
                            SdkCore.get().showToast("实名认证成功");
                            AccountManager.get().getUser().setIs_idauth(1);
                            SdkCore.get().checkFangcenmi();
                        } else if (object.getInteger("ret") == 1) {
                            SdkCore.get().showToast("正在查询认证，稍后会有提示");
                            dismiss();

                            Message msg = Message.obtain();
                            msg.what = SdkCore.HANDLER_CODE_REALNAME_QUERY;
                            // Posts the query message after 20000 ms (20 s) without changing
                            // retry_auth.
                            SdkCore.get().getHandler().sendMessageDelayed(msg, 20000);
                        } else {
                            // On any other ret the dialog stays open so the user can correct the
                            // input and submit again.
                            SdkCore.get().showToast("实名认证失败:" + object.getString("msg"));
                            LogUtil.d("实名验证失败:" + object.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(int what, String errMsg) {
                        // A network failure only shows a toast; the dialog stays open.
                        SdkCore.get().showToast("实名认证失败");
                    }
                });
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void showLoginVerifyDialog(Activity activity) {
        // Returns with nothing shown if there is no app config or verification is turned off.
        if (SdkCore.get().getAppInfo().getAppConfigInfo() == null || !Utils.isIdauth()) {
            return;
        }

        UserInfo user = AccountManager.get().getUser();

        // is_idauth 0 opens the dialog directly. 2 asks the server first. Any other value, or a
        // null user, does nothing.
        if (user != null && user.getIs_idauth() == 0) {
            VerifyRealnameDialog dialog = new VerifyRealnameDialog(activity, LOGIN, "");
            dialog.show();
        } else if (user != null && user.getIs_idauth() == 2) {
            Map<String, Object> params = new HashMap<>();
            params.put("apitype", "id_auth_v2");
            params.put("app_id", SdkCore.get().getAppInfo().getAppId());
            params.put("user_id", AccountManager.get().getUid());
            params.put("is_idauth", 2);
            params.put("time", System.currentTimeMillis() / 1000);
            params.put("sign", CommonRequestInfo.createSign(params));
            RequestHelper.createRequest(null, params, "", new HttpListener() {
                @Override
                public void onSucceed(int what, String tag, String response) {
                    JSONObject object = JSONObject.parseObject(response);
                    if (object.getInteger("ret") == 0) {
                        AccountManager.get().getUser().setIs_idauth(1);
                        LogUtil.d("实名验证成功");
                        SdkCore.get().checkFangcenmi();
                    } else if (object.getInteger("ret") == 2) {
                        VerifyRealnameDialog dialog = new VerifyRealnameDialog(activity, LOGIN, "");
                        dialog.show();
                    } else if (object.getInteger("ret") == 1) {
                        // Schedules the delayed query without touching retry_auth.
                        Message msg = Message.obtain();
                        msg.what = SdkCore.HANDLER_CODE_REALNAME_QUERY;
                        SdkCore.get().getHandler().sendMessageDelayed(msg, 20000);
                    } else {
                        SdkCore.get().showToast("实名认证失败:" + object.getString("msg"));
                        LogUtil.d("实名验证失败:" + object.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int what, String errMsg) {
                    // A request failure is only logged, and no dialog is shown.
                    LogUtil.d("实名验证失败,请求异常");
                }
            });
        }
    }

    public static void showYoukeVerifyDialog(Activity activity, String tip) {
        if (SdkCore.get().getAppInfo().getAppConfigInfo() == null || !Utils.isIdauth()) {
            return;
        }

        UserInfo user = AccountManager.get().getUser();
        // Unlike the login path, status 2 opens the dialog at once with no server check, showing
        // the caller's tip.
        if (user != null && (user.getIs_idauth() == 0 || user.getIs_idauth() == 2)) {
            VerifyRealnameDialog dialog = new VerifyRealnameDialog(activity, YOUKE, tip);
            dialog.show();
        }
    }

    /**
     * @return true:需要显示实名认证，不执行原有逻辑，false：不需要显示实名认证
     */
    public static boolean showPayVerifyDialog(Activity activity) {
        // Unlike the other entry points, this one ignores Utils.isIdauth and depends only on
        // Utils.isShowIdauthOnPay.
        if (SdkCore.get().getAppInfo().getAppConfigInfo() == null) {
            return false;
        }

        UserInfo user = AccountManager.get().getUser();
        // Any value other than 1, including 2, counts as unverified. getUser must be non-null
        // here, since it is dereferenced without a check.
        boolean idauth = user.getIs_idauth() == 1;
        LogUtil.e(Utils.isShowIdauthOnPay() + "");
        if (Utils.isShowIdauthOnPay() && !idauth) {
            VerifyRealnameDialog dialog = new VerifyRealnameDialog(activity, PAY, "");
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * 隐藏弹窗
     */
    public static void hideDialog() {
        // Dismisses only the latest instance recorded in the static dialog field.
        if (null != dialog)
            dialog.dismiss();
    }

    /**
     * 是否显示弹窗
     */
    public static boolean isShowDialog() {
        if (null == dialog)
            return false;
        return dialog.isShowing();
    }

    private void setIsForceRealName(boolean isForceRealName) {
        // true hides the close icon and blocks back-key and outside-touch cancelling; false makes
        // the icon visible and allows both.
        closeImageView.setVisibility(isForceRealName ? View.GONE : View.VISIBLE);
        setCancelable(!isForceRealName);
        setCanceledOnTouchOutside(!isForceRealName);
    }

    //查询实名是否成功
    public static void queryLoginVerify() {
        // Uses the same config and isIdauth guard as the login path, so with verification turned
        // off no polling request is sent.
        if (SdkCore.get().getAppInfo().getAppConfigInfo() == null || !Utils.isIdauth()) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // id_auth_query carries only app, user and time, with the sign added last as in the other
        // requests.
        param.put("apitype", "id_auth_query");
        param.put("app_id", SdkCore.get().getAppInfo().getAppId());
        param.put("user_id", AccountManager.get().getUid());
        param.put("time", System.currentTimeMillis() / 1000);
        param.put("sign", CommonRequestInfo.createSign(param));
        RequestHelper.createRequest(param, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject object = JSONObject.parseObject(response);
                if (object.getInteger("ret") == 0) {
                    AccountManager.get().getUser().setIs_idauth(1);
                    LogUtil.d("实名验证成功");
                    SdkCore.get().showToast("实名验证成功");
                    SdkCore.get().checkFangcenmi();
                } else if (object.getInteger("ret") == 2) {
                    // The dialog opens on SdkCore's game activity because no activity is passed
                    // into this method.
                    VerifyRealnameDialog dialog = new VerifyRealnameDialog(SdkCore.get().getGameActivity(), LOGIN, "");
                    dialog.show();
                } else if (object.getInteger("ret") == 1) {
                    // 认证结果未出，延时再次查询，超过重试次数后提示失败
                    if (retry_auth > 3) {
                        SdkCore.get().showToast("实名验证失败,请确认您的名字和身份证号码。稍后重试");
                    } else {
                        // Counted retries continue up to the limit checked above.
                        retry_auth++;
                        Message msg = Message.obtain();
                        msg.what = SdkCore.HANDLER_CODE_REALNAME_QUERY;
                        SdkCore.get().getHandler().sendMessageDelayed(msg, 20000);
                    }
                } else {
                    // Any other ret shows a generic toast, logs the server msg and schedules no
                    // further query.
                    SdkCore.get().showToast("实名验证失败");
                    LogUtil.d("实名验证失败:" + object.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, String errMsg) {
                // A request failure is only logged; no retry is scheduled.
                LogUtil.d("实名验证失败,请求异常");
            }
        });
    }

}
