/*
 * Shows the phone-number registration form inside UserActivity, where a number, an SMS code and a
 * password are entered and sent as a register request. initView binds the widgets and wraps the
 * send button in a VerifyCode helper, and onClick routes taps to getVerifyCode, register or a view
 * switch. getVerifyCode sets isSendVerifyCodeSuccess through its callback, and register refuses to
 * run until that flag is true, so a code must be requested first. After the server accepts the
 * registration, the same number and password are used to log in, and the activity is closed when
 * that login succeeds.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.LoginManager;
import com.milero.sdk.manager.VerifyCode;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.RequestHelper;
import com.milero.sdk.param.UserRegisterRequestInfo;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;
import com.milero.sdk.user.UserViewEnum;
import com.milero.sdk.user.UserWebViewActivity;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.TextViewWithLine;
import com.yp.mutil.MutilSdk;

import java.util.Map;

//手机注册界面
public class RegisterPhoneView extends UserBaseView implements View.OnClickListener
{
	private EditText phoneEditText;// 手机号
	private EditText verifyCodeEditText;

	private EditText passwdEditText;// 密码
	private Button sendVerifyCodeButton;// 发送手机验证码
	private Button registerButton;// 注册
	private TextView quickRegisterButton;// 快速注册
	private TextView backTextView;
	private CheckBox protocolCheckBox;
	private VerifyCode mVerifyCodeButton;

	public RegisterPhoneView(Context context)
	{
		super(context);
	}

	public RegisterPhoneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RegisterPhoneView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void initView(Context context, AttributeSet attrs)
	{
		mView = createView("ppa_user_register_phone_view");
		setTitle("手机注册");

		phoneEditText = findViewId("et_phone");
		verifyCodeEditText = findViewId("et_verifyvode");
		passwdEditText = findViewId("et_passwd");
		registerButton = findViewId("btn_register");
		quickRegisterButton = findViewId("tv_quick_register");
		sendVerifyCodeButton = findViewId("btn_find_account_pas");
		// When Utils.isQuickRegisterValid is false the quick-register link is hidden with
		// INVISIBLE, so it keeps its layout space, and its click listener is still attached below.
		if(!Utils.isQuickRegisterValid()){
			quickRegisterButton.setVisibility(View.INVISIBLE);
		}
		protocolCheckBox = findViewId("cb_select");
		backTextView = findViewId("back_to_login");
        backTextView.setOnClickListener(this);

		registerButton.setOnClickListener(this);
		sendVerifyCodeButton.setOnClickListener(this);
		quickRegisterButton.setOnClickListener(this);
		TextViewWithLine protocolText = findViewId("tv_service_detail");
		protocolText.setOnClickListener(this);
		// The VerifyCode helper takes over the send button; initData and onDestroy both call into
		// it, so it has to be created here before either of them runs.
		mVerifyCodeButton = new VerifyCode(mContext, sendVerifyCodeButton);
	}

	@Override
	public void onClick(View v)
	{
		// Taps that isDoubleClick reports as repeated are dropped before any branch runs, so one
		// quick double tap cannot send two requests.
		if (isDoubleClick())
			return;
		if (v.getId() == getViewId("btn_register"))
		{
			register();
		}
		else if (v.getId() == getViewId("btn_find_account_pas"))
		{
			getVerifyCode();
		}
		else if (v.getId() == getViewId("ll_back_to_login"))
		{
			// 不做处理
		}
		else if (v.getId() == getViewId("tv_quick_register"))
		{
			UserActivity activity = (UserActivity) mContext;
			activity.OnReplaceView(UserViewEnum.RegisterQuickView, null);
		}
		else if (v.getId() == getViewId("back_to_login"))
		{
			UserActivity activity = (UserActivity) mContext;
			activity.OnReplaceView(UserViewEnum.LoginView, null);
		}
		else if (v.getId() == getViewId("tv_service_detail"))
		{
			Intent intent = UserWebViewActivity.createIntent(mContext, "file:///android_asset/yp_protocol.html", "用户协议");
			mContext.startActivity(intent);
		}
	}

	@Override
	public void initData()
	{
		// Clears the sent-code flag so that register is blocked again until a new code is
		// requested for this showing of the view.
		isSendVerifyCodeSuccess = false;
		smsCode = "";
		phoneEditText.setText("");
		verifyCodeEditText.setText("");

		// Puts the send button back to STATE_ENABLE for a fresh view.
		mVerifyCodeButton.setVerifyButtonState(VerifyCode.STATE_ENABLE);
	}

	@Override
	public UserViewEnum getViewIndex()
	{
		return UserViewEnum.RegisterPhoneView;
	}

	@Override
	public void setView()
	{
	}

	final int COUNT_TIME = 60;

	private String smsCode = "";
	private int recLen = COUNT_TIME;
	/**
	 * Set only by the VerifyCode success callback and cleared by initData; register checks it
	 * before it validates any field.
	 */
	private boolean isSendVerifyCodeSuccess = false;// 判断是否发送验证码成功

	
	private void getVerifyCode()
	{
		if(!Utils.isAllowRegister(mContext)){
			SdkCore.get().showToast("您正在使用模拟器，无法发送注册验证码！");
			return;
		}
		String mobile = phoneEditText.getText().toString();
		// The typed number is read without a format check here; register validates it later with
		// Utils.checkPhone.
		mVerifyCodeButton.getVerifyCode(mobile, mobile,
				"register", new VerifyCode.VerifyCodeListener() {
					@Override
					public void onSuccess() {
						isSendVerifyCodeSuccess = true;
					}
				});

	}

	private void register()
	{
		// Checks run in a fixed order, each showing its own toast and returning: device allowed,
		// protocol accepted, code sent, then the three field checks, which stop at the first
		// failure because of &&.
		if(!Utils.isAllowRegister(mContext)){
			SdkCore.get().showToast("您正在使用模拟器，无法注册！");
			return;
		}
		if (!protocolCheckBox.isChecked()) {
			SdkCore.get().showToast("请勾选同意用户协议");
			return;
		}
		if (!isSendVerifyCodeSuccess) {
			SdkCore.get().showToast("未发送验证码成功");
			return;
		}

		if (Utils.checkPhone(mContext, phoneEditText.getText().toString())
				&& Utils.checkPassword(mContext,
						passwdEditText.getText().toString())
				&& Utils.checkVerifyCode(mContext,
						verifyCodeEditText.getText().toString()))
		{
			String mobile = phoneEditText.getText().toString();
			String passwd = passwdEditText.getText().toString();
			String code = verifyCodeEditText.getText().toString();
			Map<String,Object> content=UserRegisterRequestInfo.buildPhoneParams(mContext, mobile, passwd, code);
			
			// The number and password travel in the request tag and come back to onSucceed, where
			// they are split on the comma for the login; a password such as "ab,c" gives three
			// parts, and the automatic login is skipped with a toast.
			String tag = mobile + "," + passwd;
			RequestHelper.createRequest((Activity) mContext, content, tag,
					new HttpListener() {
						@Override
						public void onSucceed(int what, String tag,
								String response) {
							JSONObject reJson = JSONObject.parseObject(response);
							// ret 0 means registered; any other value shows the server's msg text
							// and leaves the form as it is.
							if (reJson.getInteger("ret") == 0) {
								JSONObject data=reJson.getJSONObject("data");
								String userId=data.getString("user_id");
								// Calls delCountTime on the send-button helper, as onDestroy also
								// does, once the code has been used.
								mVerifyCodeButton.delCountTime();
								// 注册成功
								MutilSdk.get().registerReport("wechat");
								String[] tags = tag.split(",");
								if (tags.length != 2) {
									LogUtil.e("注册完登录异常");
									SdkCore.get().showToast("注册完登录异常,请手动登录");
									return;
								}
								// Logs in with the just-registered number and password; only when
								// that login succeeds is the real-name dialog shown on the game
								// activity and UserActivity finished, otherwise the view stays
								// open.
								LoginManager.get().doLogin((Activity) mContext, tags[0], tags[1], new LoginManager.LoginListener(){
									@Override
									public void onComplete(boolean isSuccess) {
										if(isSuccess) {
											VerifyRealnameDialog.showLoginVerifyDialog(SdkCore.get().getGameActivity());
											UserActivity activity = (UserActivity) mContext;
											activity.finishActivity();
										}
										
									}
									
								});
							} else {
								SdkCore.get().showToast(reJson.getString("msg"));
							}
						}

						@Override
						public void onFailed(int what, String errMsg) {
							LogUtil.e("---------------fail");
							// A network failure only shows a toast; the sent-code flag stays set,
							// so the user can retry without requesting a new code.
							SdkCore.get().showToast("请求失败");
						}
					});
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Repeats the delCountTime call made after a successful register, covering views that are
		// left before registering.
		mVerifyCodeButton.delCountTime();

	}
}
