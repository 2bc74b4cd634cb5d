/*
 * Runs the account login screen of the user flow: it pre-fills the first saved account and its
 * stored password, validates the input, and logs in through LoginManager. The other buttons ask
 * the hosting UserActivity to swap in the register or find-password view. A drop-down popup built
 * from AccountManager's saved accounts lets the user pick an account, and picking one fills both
 * fields. After a successful login the real-name verification dialog is shown on the game activity
 * and UserActivity is finished.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.manager.LoginManager;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;
import com.milero.sdk.user.UserViewEnum;
import com.milero.sdk.user.VerifyRealnameDialog;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.Utils;
import com.milero.sdk.util.ViewUtil;

import java.util.List;

public class LoginView extends UserBaseView implements View.OnClickListener {

    /**
     * Created fresh each time the account drop-down opens, replacing the previous adapter.
     */
    private AccountListAdapter accountAdapter;
    private EditText accountEditText;
    private Button forgetPwdButton;
    private Button loginButton;
    private ImageView moreAccountImageView;
    private EditText passwordEditText;
    private Button registerButton;

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        mView = createView("ppa_user_login_view");
        setTitle("用户登录");
        accountEditText = findViewId("et_account");
        passwordEditText = findViewId("et_password");
        loginButton = findViewId("btn_enter");
        registerButton = findViewId("btn_register");
        forgetPwdButton = findViewId("btn_find_account_pas");
        moreAccountImageView = findViewId("iv_pulldown_icon");
        accountEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        moreAccountImageView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void setInCenter(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, ResourceUtil.getId(getContext(), "layout2"));
        layoutParams.bottomMargin = SystemUtils.dpToPx(13, view);
        layoutParams.topMargin = SystemUtils.dpToPx(7, view);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Ignores the tap when isDoubleClick reports a repeat, so one press cannot start two
        // logins or two view swaps.
        if (isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == getViewId("btn_enter")) {
            String username = accountEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            // Both checks must pass before any network call; the && stops at the first check that
            // fails.
            if (Utils.checkAccount(mContext, username) &&
                    Utils.checkPassword(mContext, password)) {
                // The context is cast to Activity for LoginManager and, on success, to
                // UserActivity, so this view must be hosted by UserActivity.
                LoginManager.get().doLogin((Activity) mContext, username, password, new LoginManager.LoginListener() {
                    @Override
                    public void onComplete(boolean isSuccess) {
                    	// A failed login leaves the screen open with its fields unchanged.
                    	if(isSuccess){
                    		// The verification dialog is attached to the game activity, not to
                    		// UserActivity, because UserActivity is finished right after.
                    		VerifyRealnameDialog.showLoginVerifyDialog(SdkCore.get().getGameActivity());
                    		UserActivity activity = (UserActivity) mContext;
                            activity.finishActivity();
                    	}
                    }
                });

            }
        }else if (id == getViewId("tv_quick_register")) {
            UserActivity activity = (UserActivity) mContext;
            activity.OnReplaceView(UserViewEnum.RegisterQuickView,null);
        }
        else if(id== getViewId("btn_register")){
            UserActivity activity = (UserActivity) mContext;
            activity.OnReplaceView(UserViewEnum.RegisterPhoneView,null);
        }else if(id== getViewId("btn_find_account_pas")){
            UserActivity activity = (UserActivity) mContext;
            activity.OnReplaceView(UserViewEnum.FindPasswordView, null);
        } else if (id == getViewId("iv_pulldown_icon")) {
            showPopupWindowList(accountEditText);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initData() {
        // Pre-fills from the first saved account; with an empty list both fields keep their
        // current text.
        List<String> accounts = AccountManager.get().getAccounts();
        if(accounts.size() > 0) {
            String account = accounts.get(0);
            String password = AccountManager.get().getPassword(account);
            accountEditText.setText(account);
            passwordEditText.setText(password);
        }
    }

    @Override
    public UserViewEnum getViewIndex() {
        return UserViewEnum.LoginView;
    }

    @Override
    public void setView() {

    }

    @Override
    public void setData(Object data) {
        super.setData(data);
        // Fixes this screen's height at 320 dp each time data is set, after the base class has
        // handled the data.
        setViewHeight(ViewUtil.dpToPx(320,this));
    }

    /**
     * 显示更多列表的popupWindow
     */
    private void showPopupWindowList(View v) {
        View popView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "ppa_login_more_account_popouwindow"), null);
        final PopupWindow pw = new PopupWindow(popView);
        final List<String> mList = AccountManager.get().getAccounts();
        // The popup is exactly as wide as the anchor field.
        pw.setWidth(v.getWidth());
        // With more than five accounts the list is capped to the space below the account field: a
        // view 900 px tall with the field ending at 200 px gives a 700 px popup. With five or
        // fewer it wraps its content.
        if (mList.size() > 5) {
            int editTextBottom = this.getHeight() - accountEditText.getBottom();
            pw.setHeight(editTextBottom);
        } else {
            pw.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        pw.setBackgroundDrawable(this.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "ppa_dialog_bg")));
        pw.setFocusable(true);
        // Shown before the list is filled; the adapter gets its data right after.
        pw.showAsDropDown(v);

        ListView lv = (ListView) popView.findViewById(ResourceUtil.getId(mContext, "lv_account_list"));
        accountAdapter = new AccountListAdapter(mContext);
        lv.setAdapter(accountAdapter);
        accountAdapter.setData(mList);
        // With no saved accounts the popup, already shown, is dismissed immediately.
        if (mList.size() <= 0) {
            pw.dismiss();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pw.dismiss();
                // Indexes the same list handed to the adapter, so positions map directly to
                // accounts.
                String account = mList.get(position);
                String password = AccountManager.get().getPassword(account);
                accountEditText.setText(account);
                passwordEditText.setText(password);
            }
        });
    }
}
