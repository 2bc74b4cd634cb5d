/*
 * Process-wide holder of login state: the current UserInfo in memory, a logout flag, a temporary
 * account string and the session token in shared preferences under key_token, while saved accounts
 * and passwords go through an injected DBAccount. setDbAccount must run before the database-backed
 * methods; only getAccounts checks for a missing DBAccount, returning an empty list. saveToken
 * clears the logout flag and logout sets it, so isLogout tells which of the two ran last.
 */
package com.milero.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.db.DBAccount;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserViewEnum;
import com.milero.sdk.util.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountManager {
    private static AccountManager instance;
    private UserInfo user;
    private DBAccount mDBAccount;
    private String tempAccount;
    private boolean isLogout = false;

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
     * create one.
     */
    public static synchronized AccountManager get() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void setDbAccount(DBAccount dbAccount) {
        this.mDBAccount = dbAccount;
    }

    public UserInfo getUser() {
        if (user != null) {
            return user;
        }
        return null;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void logout() {
        user = null;
        isLogout = true;
    }

    /**
     * Returns an empty string rather than null when no user is set, for example after logout.
     */
    public String getUid() {
        if (user != null) {
            return user.getUser_id();
        }
        return "";
    }

    public void saveToken(String token_id) {
        isLogout = false;
        SharePrefUtil.putString("key_token", token_id);
    }

    public String getTokenFromSharedPreferences() {
        return SharePrefUtil.getString("key_token", "");
    }

    public void saveAccount(String open_id, String account, String password, String deadline, String last_login_name, int account_type) {
        // Login time is stored as whole seconds since the epoch, e.g. 1700000000123 ms becomes
        // 1700000000.
        mDBAccount.saveAccount(open_id, account, password, deadline, last_login_name, account_type, (int) (System.currentTimeMillis() / 1000));
    }

    public List<Map<String, String>> getAccountsWithLoginTime() {
        return mDBAccount.getAccountsWithLoginTime();
    }

    public List<String> getAccounts() {
        if (mDBAccount == null) {
            return new ArrayList<String>();
        }
        return mDBAccount.getUserAccounts();
    }

    public String getPassword(String account) {
        return mDBAccount.getPasswordByAccount(account);
    }

    public void exit() {
    }

    public boolean isLogout() {
        return isLogout;
    }

    public void showVerifyRealName(Activity context) {
        Intent it = UserActivity.createIntent(context, UserViewEnum.RealNameView);
        context.startActivity(it);
    }

    public String getTempAccount() {
        return tempAccount;
    }

    public void clearPassword(String uid) {
        mDBAccount.clearPassword(uid);
    }

    public void clearPassword(String mobile, String userName) {
        mDBAccount.clearPassword(mobile, userName);
    }

    public void setTempAccount(String tempAccount) {
        this.tempAccount = tempAccount;
    }

    public Map<String, String> getQuickLoginAccount() {//获取上次快速登录
        return mDBAccount.getQuickLoginAccount();
    }

    public String getCurrentUserName() {
        // Needs a user to be set, since getUser returns null after logout or before login.
        UserInfo user = AccountManager.get().getUser();
        return user.getUser_name();
    }

    public void resetAccountByUid(String uid, String oldMobile, String newMobile) {
        mDBAccount.resetAccountByUid(uid, oldMobile, newMobile);
    }
}
