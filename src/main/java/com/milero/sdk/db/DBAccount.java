/*
 * Stores the accounts remembered on the device in tab_account, through the database connection
 * shared by DBOperation. Passwords pass through DecryptUtil.encrypt on write and
 * DecryptUtil.decrypt on read, and an empty password stays empty in both directions. Saving is
 * keyed by strUid, while time updates and password lookups go by strName. The list queries order
 * by the timestemp column, newest first. The existence checks run before writes, so saveAccount
 * inserts a row only for a uid it has not seen.
 */
package com.milero.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.milero.sdk.util.DecryptUtil;
import com.milero.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAccount extends DBOperation {

    public DBAccount(Context context) {
        super(context);
    }

    /**
     * Works as an upsert by uid. An existing strUid row is updated with all seven values;
     * otherwise a new row is inserted. Because strUid is UNIQUE in the schema, this check keeps
     * the insert from hitting a duplicate uid.
     */
    public void saveAccount(String uid, String account, String password, String logintime, String thirdNickName, int logintype,int timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("strUid", uid);
        cv.put("strName", account);
        // A null or empty password is stored as "" without encryption, and the readers treat "" as
        // no password.
        cv.put("pss", TextUtils.isEmpty(password) ? "" : DecryptUtil.encrypt(password));
        cv.put("loginTime", logintime);
        cv.put("loginType", logintype);
        cv.put("thirdNickName", thirdNickName);
        cv.put("timestemp",timestamp);

        if (isExistUser(uid)) {
            m_SQLite.update("tab_account", cv, "strUid = ?", new String[]{uid});
        } else {
            m_SQLite.insert("tab_account", null, cv);
        }
    }

    /**
     * Matches by strName, so every row with that name gets the new time. An unknown name updates
     * nothing.
     */
    public void updateTime(String account, String logintime,int timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("loginTime", logintime);
        cv.put("timestemp",timestamp);
        m_SQLite.update("tab_account", cv, "strName = ?", new String[]{account});
    }

    /**
     * When both names exist, userName wins because it is checked second. When neither exists, acc
     * stays empty and nothing is written.
     */
    public void clearPassword(String mobile, String userName) {
        String acc = "";
        if (isExistAccount(mobile)) {
            acc = mobile;
        }
        if (isExistAccount(userName)) {
            acc = userName;
        }
        if (!TextUtils.isEmpty(acc)) {
            ContentValues cv = new ContentValues();
            cv.put("pss", "");
            m_SQLite.update("tab_account", cv, "strName = ?", new String[]{acc});
        }
    }


    /**
     * Does nothing when the uid has no row.
     */
    public void clearPassword(String uid) {
        if (isExistUser(uid)) {
            ContentValues cv = new ContentValues();
            cv.put("pss", "");
            m_SQLite.update("tab_account", cv, "strUid = ?", new String[]{uid});
            LogUtil.dwithLine("update uid = %s",uid);
        }
    }

    /**
     * strName is not used here; only the uid selects the row whose name is replaced with newName.
     */
    public void resetAccountByUid(String uid, String strName, String newName) {
        if (isExistUser(uid)) {
            ContentValues cv = new ContentValues();
            cv.put("strName", newName);
            m_SQLite.update("tab_account", cv, "strUid = ?", new String[]{uid});
        }
    }

    public void deleteAccountById(int accountId) {
        m_SQLite.execSQL("delete from tab_account where nId = " + accountId);
    }

    public void deleteAccountByUserName(String userName) {
        m_SQLite.execSQL("delete from tab_account where strName = ?", new Object[]{userName});
    }

    /**
     * 根据登陆时间来倒叙选出用户名列表（只选前20个）
     */
    public List<Map<String, String>> getAccountsWithLoginTime() {
        // Rows come in timestemp order, not loginTime order. Each map carries "username" and
        // "lasttime". A closed database yields an empty list.
        List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
        if (m_SQLite.isOpen()) {
            Cursor c = m_SQLite.rawQuery("select * from tab_account order by timestemp desc limit 0,20", null);
            while (c.moveToNext()) {
                Map<String, String> map;
                map = new HashMap<>();

                String loginTime = c.getString(c.getColumnIndex("loginTime"));
                String loginName = c.getString(c.getColumnIndex("strName"));
                map.put("username", loginName);
                map.put("lasttime", loginTime);
                userList.add(map);
            }

            c.close();
        }
        return userList;
    }


    /**
     * Same order and 20-row limit as getAccountsWithLoginTime, but rows with a null or empty name
     * are skipped, so the list can be shorter than the rows read.
     */
    public List<String> getUserAccounts() {
        List<String> userList = new ArrayList<String>();
        if (m_SQLite.isOpen()) {
            Cursor c = m_SQLite.rawQuery("select * from tab_account order by timestemp desc limit 0,20", new String[]{});
            while (c.moveToNext()) {
                String loginName = c.getString(c.getColumnIndex("strName"));
                if (!TextUtils.isEmpty(loginName)) {
                    userList.add(loginName);
                }
            }
            c.close();
        }
        return userList;
    }

    /**
     * Returns the newest row's name, decrypted password and login type under the keys "account",
     * "password" and "logintype". The map is empty when the table is empty or the database is
     * closed.
     */
    public Map<String, String> getQuickLoginAccount() {
        Map<String, String> map = new HashMap<>();
        if (m_SQLite.isOpen()) {
            Cursor c = m_SQLite.rawQuery("select strName,pss,loginType from tab_account order by timestemp desc limit 0,1", null);
            while (c.moveToNext()) {
                String loginName = c.getString(c.getColumnIndex("strName"));
                String passWord = c.getString(c.getColumnIndex("pss"));
                // loginType is an integer column read as a string, so the map value is its decimal
                // text, for example "2".
                String loginType = c.getString(c.getColumnIndex("loginType"));
                map.put("account", loginName);
                map.put("password", TextUtils.isEmpty(passWord)?"":DecryptUtil.decrypt(passWord));
                map.put("logintype", loginType);
                LogUtil.d(loginName);
            }
            c.close();
        }
        LogUtil.dwithLine("quickLoginAccount Size = %d",map.size());
        return map;
    }

    public String getPasswordByAccount(String account) {
        String passWord = "";
        // a null or empty account has no stored password
        if (TextUtils.isEmpty(account)) return "";
        Cursor c = m_SQLite.rawQuery("select pss from tab_account where  strName = ? ", new String[]{account});
        c.moveToFirst();
        // The cursor is never advanced, so each pass reads the same row and passWord ends up as
        // the first match's value. With no match, getCount is 0, the loop never runs, and "" is
        // returned.
        for (int i = 0; i < c.getCount(); i++) {
            passWord = c.getString(0);
        }
        c.close();
        return TextUtils.isEmpty(passWord) ? "" : DecryptUtil.decrypt(passWord);
    }

    public String getPasswordByUid(String uid) {
        String passWord = "";
        Cursor c = m_SQLite.rawQuery("select pss from tab_account where strUid = ?", new String[]{uid});
        c.moveToFirst();
        // Reads only the first matching row, as in getPasswordByAccount. Since strUid is UNIQUE,
        // at most one row can match.
        for (int i = 0; i < c.getCount(); i++) {
            passWord = c.getString(0);
        }
        c.close();
        return TextUtils.isEmpty(passWord) ? "" : DecryptUtil.decrypt(passWord);
    }

    /**
     * 查询用户名是否已经存在
     *
     * @param account 用户名
     * @return 是否存在
     */
    public boolean isExistAccount(String account) {
        boolean result;
        // strName has no UNIQUE constraint, so several rows may match; any count above zero counts
        // as present.
        Cursor cursor = m_SQLite.rawQuery("select * from tab_account where strName = ? ", new String[]{account});

        if (cursor.getCount() > 0) {
            result = true;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }

    public boolean isExistUser(String uid) {
        boolean result;
        // strUid is UNIQUE, so the count here is either 0 or 1.
        Cursor cursor = m_SQLite.rawQuery("select * from tab_account where strUid = ? ", new String[]{uid});

        if (cursor.getCount() > 0) {
            result = true;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }
}
