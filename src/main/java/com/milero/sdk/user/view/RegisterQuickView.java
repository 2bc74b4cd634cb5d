/*
 * Shows the guest quick-registration form, which fills in a random account name and numeric
 * password and registers them in one tap. generateAccount fills the fields when the view is built
 * and again from the refresh text. register reads whatever the fields hold, sends the request, and
 * on success logs in with the same pair. After a successful login, cutscreen hands the
 * UserActivity to ScreenShotUtil, closes it, and shows the real-name dialog on the game activity.
 * The eye checkbox switches the password field between shown and masked text.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.manager.LoginManager;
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
import com.milero.sdk.util.screenshot.ScreenShotUtil;
import com.milero.sdk.view.TextViewWithLine;
import com.yp.mutil.MutilSdk;

import java.security.SecureRandom;
import java.util.Map;

// 游客登录界面
public class RegisterQuickView extends UserBaseView implements View.OnClickListener
{
	private EditText passwordEditText;
	private TextView accountTextView;
	private TextView refreshTextView;
	private TextView backTextView;
	private LinearLayout llBackLogin;
	private Button registerButton;
	final String TEXT_CUTSCREEN = "截屏保存";
	final String TEXT_REFRESH_ACCOUNT = "刷新账号";
	private CheckBox eyeCheckBox;
	private CheckBox protocolCheckBox;
	private TextView phoneRegisterTextView; // 注册页的切换到手机注册按钮
	private TextView protocolText;

	public RegisterQuickView(Context context)
	{
		super(context);
	}

	public RegisterQuickView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RegisterQuickView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void initView(Context context, AttributeSet attrs)
	{
		mView = createView("ppa_user_register_quick_view");
		setTitle("快速注册");
		passwordEditText = findViewId("et_password");
		accountTextView = findViewId("et_account");
		refreshTextView = findViewId("tv_refresh_account");
		backTextView = findViewId("back_to_login");
		llBackLogin = findViewId("ll_back_to_login");
		registerButton = findViewId("btn_enter");
		phoneRegisterTextView = findViewId("tv_phone_register");
		protocolCheckBox = findViewId("cb_select");
		protocolText = findViewId("tv_service_detail");
		eyeCheckBox = findViewId("cb_eye");
		refreshTextView.setText(TEXT_REFRESH_ACCOUNT);

		refreshTextView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		phoneRegisterTextView.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		// 当密码可见时输入的文字
		passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		// The listener reads eyeCheckBox itself rather than the isChecked argument, and both give
		// the same state; checked shows the password and unchecked masks it, matching the
		// shown-by-default setting above.
		eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(eyeCheckBox.isChecked())
				{
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		// An account is generated when the view is built, and again by the refresh text.
		generateAccount();
	}

	@Override
	public void onClick(View v)
	{
		if (isDoubleClick())
			return;
		// The refresh text, shown after a failed register, generates a new account.
		if (v.getId() == getViewId("tv_refresh_account"))
		{
			generateAccount();
		}
		else if (v.getId() == getViewId("ll_back_to_login"))
		{
			// 不做处理
		}
		else if (v.getId() == getViewId("btn_enter"))
		{
			register();
		}
		else if (v.getId() == getViewId("tv_phone_register"))
		{
			UserActivity activity = (UserActivity) mContext;
			activity.OnReplaceView(UserViewEnum.RegisterPhoneView, null);
		}
		else if (v.getId() == getViewId("tv_service_detail"))
		{
			Intent intent = UserWebViewActivity.createIntent(mContext,
					"file:///android_asset/yp_protocol.html", "用户协议");
			mContext.startActivity(intent);
		}
		else if(v.getId() == getViewId("back_to_login"))
		{
			UserActivity activity = (UserActivity) mContext;
			activity.OnReplaceView(UserViewEnum.LoginView, null);
		}
	}

	@Override
	public void initData()
	{

	}

	@Override
	public UserViewEnum getViewIndex()
	{
		return UserViewEnum.RegisterQuickView;
	}

	@Override
	public void setView()
	{

	}

	@Override
	public void setData(Object data)
	{

	}

	public void generateAccount()
	{
		// Clears both fields first, then re-ticks the protocol and eye boxes, so each new account
		// starts with the protocol accepted and its password visible.
		passwordEditText.setText("");
		accountTextView.setText("");
		protocolCheckBox.setChecked(true);
		eyeCheckBox.setChecked(true);
		String letters = "abcdefghijklmnopqrstuvwxyz";
		// The name is two letters followed by five characters from a set that has the digits 1 to
		// 9 but no 0, so it always starts with a letter; for example "kq" + "7ab3z" gives
		// "kq7ab3z".
		String head = generateString(letters, 2);
		String lettersAndDigits = "abcdefghijklmnopqrstuvwxyz123456789";
		String tail = generateString(lettersAndDigits, 5);
		accountTextView.setText(head + tail);
		String pass = "0123456789";
		// The password is eight digits from 0 to 9, such as "40917263", so a generated password
		// never contains the comma that register splits on.
		passwordEditText.setText(generateString(pass, 8));
	}

	private String generateString(String content, int size)
	{
		StringBuilder result = new StringBuilder();
		// A new SecureRandom is made on each call, and every character is picked independently and
		// uniformly from content; size 0 returns an empty string, while an empty content would
		// make nextInt throw.
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < size; i++)
		{
			int j = random.nextInt(content.length());
			result.append(content.charAt(j));
		}
		return result.toString();
	}

	public void register()
	{
		// Here the protocol check comes before the device check, the reverse of the phone form;
		// the password is checked with Utils.checkPassword, but the account name is sent without a
		// check.
		if (!protocolCheckBox.isChecked())
		{
			SdkCore.get().showToast("请勾选同意用户协议");
			return;
		}
		if(!Utils.isAllowRegister(mContext)){
			SdkCore.get().showToast("您正在使用模拟器，无法进行注册！");
			return;
		}
		String password = passwordEditText.getText().toString();
		String account = accountTextView.getText().toString();
		if (Utils.checkPassword(mContext, password))
		{
			Map<String,Object> content = UserRegisterRequestInfo.buildParams(mContext, account, password);
			
			// The tag carries the account and password to onSucceed, where they are split on the
			// comma; generated values have no comma, but a typed password that contains one gives
			// more than two parts, and the automatic login is skipped.
			String tag = account + "," + password;
			RequestHelper.createRequest((Activity) mContext, content, tag,
					new HttpListener() {

						@Override
						public void onSucceed(int what, String tag,
								String response) {
							JSONObject reJson = JSONObject.parseObject(response);
							// ret 0 means registered; other values log the raw response and show
							// the server's msg, keeping the same account in the fields.
							if (reJson.getInteger("ret") == 0) {
								MutilSdk.get().registerReport("wechat");
								String[] tags = tag.split(",");
								if (tags.length != 2) {
									LogUtil.e("注册完登录异常");
									SdkCore.get().showToast("注册完登录异常,请手动登录");
									return;
								}
								LoginManager.get().doLogin((Activity) mContext, tags[0], tags[1], new LoginManager.LoginListener() {
									
									@Override
									public void onComplete(boolean isSuccess) {
										if(isSuccess) {
											// Only a successful login leads to cutscreen; on
											// failure the activity stays open with the account
											// still shown.
											cutscreen();
										}
									}
								});
							} else {
								LogUtil.d(response);
								SdkCore.get().showToast(reJson.getString("msg"));
							}
						}

						@Override
						public void onFailed(int what, String errMsg) {
							LogUtil.dwithLine("quick login fail");
							//注册失败要清除tempAccount
							AccountManager.get().setTempAccount("");
							
							// Reveals the refresh text so the user can generate a new account
							// after a network failure.
							refreshTextView.setVisibility(View.VISIBLE);
							SdkCore.get().showToast("请求失败");
						}
					});
		}

	}

	private void cutscreen()
	{
		// The screenshot call runs before finish, while the activity is still open; the real-name
		// dialog then goes to the game activity, not to this one.
		ScreenShotUtil.cutScreen((UserActivity) mContext);
		((Activity) mContext).finish();
		VerifyRealnameDialog.showLoginVerifyDialog(SdkCore.get().getGameActivity());
	}
}
