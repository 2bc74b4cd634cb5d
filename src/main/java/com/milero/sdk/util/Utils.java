/*
 * Holds the SDK's shared static helpers. One group does hex conversion and AES encryption with a
 * fixed IV. Another checks login and real-name form input, showing a toast through SdkCore when a
 * check fails. A third reads app and package details, plus a channel id that readDealId draws from
 * several sources in turn. The last group reads flags from the server config map held by SdkCore's
 * app info, with a separate default for each key when the config or the key is absent.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.hume.readapk.HumeSDK;
import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.cp.SdkCore;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    private static final String SHA1PRNG = "SHA1PRNG";
    private static final String AES = "AES";
    /**
     * Transformation used by both encrypt and decrypt, so ciphertext from one can only be read
     * back by the other with the same key and IV.
     */
    private static final String CBC_PADDING = "AES/CBC/PKCS5Padding";
    /**
     * Fixed IV for every encrypt and decrypt call: 16 characters, giving the 16 bytes AES-CBC
     * requires once encoded as UTF-8.
     */
    public static final String VIPARA = "a1a1a1a1a1a1a1a1";
    public static final String CODE_TYPE = "UTF-8";

    /**
     * 字符串转换成十六进制字符串
     *
     * @param str String 字符串
     * @return String 十六进制String
     */
    public static String str2HexStr(String str) {

        // Each byte becomes two uppercase hex digits, high nibble first; for example "A" is byte
        // 0x41, giving "41".
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Uses the platform default charset, so non-ASCII text yields multi-byte sequences.
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * 16进制转换成为string类型字符串
     *
     * @param s
     * @return
     */
    public static String hex2String(String s) {
        // Odd-length input drops its last digit: "414" makes a one-byte array and the loop stops
        // after i=0, giving "A".
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length() - 1; i += 2) {
            String output = s.substring(i, (i + 2));
            // Throws NumberFormatException for any non-hex pair.
            int decimal = Integer.parseInt(output, 16);
            bytes[i / 2] = (byte) decimal;
        }
        return new String(bytes);
    }

    public static String encrypt(String pwd, String content) {

        // Null or empty content is returned unchanged rather than encrypted.
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        try {
            // Ciphertext is Base64 without line breaks; with PKCS5 padding a 5-byte input becomes
            // 16 bytes, which is 24 Base64 characters.
            byte[] result = encrypt(pwd, content.getBytes(CODE_TYPE));
            return new String(Base64.encode(result, Base64.NO_WRAP), CODE_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a key of the wrong length, is printed and reported as null.
        return null;
    }

    public static byte[] encrypt(String pwd, byte[] content) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(VIPARA.getBytes(CODE_TYPE));
        // The password's UTF-8 bytes are used directly as the AES key, so it must be 16, 24 or 32
        // bytes or init throws.
        byte[] encryptKey = pwd.getBytes(CODE_TYPE);
        SecretKeySpec key = new SecretKeySpec(encryptKey, AES);
        Cipher cipher = Cipher.getInstance(CBC_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(content);
    }

    public static String decrypt(String pwd, String content) {

        // Null or empty content is returned as is, mirroring encrypt.
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        try {
            // Expects the NO_WRAP Base64 produced by encrypt(String, String); a wrong key or
            // corrupt input usually fails at doFinal and yields null.
            byte[] enc = Base64.decode(content.getBytes(CODE_TYPE), Base64.NO_WRAP);
            byte[] result = decrypt(pwd, enc);
            // Decoded with the default charset, unlike encrypt which encodes with UTF-8.
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] decrypt(String pwd, byte[] content) throws Exception {
        // Same key derivation and fixed IV as encrypt(String, byte[]), which is what makes the
        // round trip work.
        IvParameterSpec iv = new IvParameterSpec(VIPARA.getBytes(CODE_TYPE));
        byte[] encryptKey = pwd.getBytes(CODE_TYPE);
        SecretKeySpec key = new SecretKeySpec(encryptKey, AES);
        Cipher cipher = Cipher.getInstance(CBC_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(content);
    }

    /**
     * Masks the characters at indices 3 to 7 and keeps the rest; "13812345678" becomes
     * "138xxxxx678". Shorter input is masked only as far as it reaches.
     */
    public static String makePhoneNum(String phonenum) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phonenum.length(); i++) {
            if (i > 2 && i < 8) {
                sb.append("x");
            } else {
                sb.append(phonenum.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Null is ignored, and an IOException from close is logged instead of thrown.
     */
    public static void closeCloseable(Closeable obj) {
        try {
            if (obj != null) {
                obj.close();
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Accepts exactly 11 characters starting with "1"; other characters are not checked to be
     * digits. Each failure shows its own toast and returns false.
     */
    public static boolean checkPhone(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            SdkCore.get().showToast("请输入手机号码");
            return false;
        }

        if (text.length() != 11) {
            SdkCore.get().showToast("请输入11位的手机号");
            return false;
        }

        if (!text.startsWith("1")) {
            SdkCore.get().showToast("手机号码不符合规则");
            return false;
        }

        return true;
    }

    /**
     * The only rule is non-empty; the toast asks the user to enter the code.
     */
    public static boolean checkVerifyCode(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            SdkCore.get().showToast("请输入验证码");
            return false;
        }

        return true;
    }

    public static boolean checkAccount(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            SdkCore.get().showToast("请输入账号或手机号");
            return false;
        }

        return true;
    }

    /**
     * Valid lengths are 6 to 32 inclusive.
     */
    public static boolean checkPassword(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            SdkCore.get().showToast("请输入密码");
            return false;
        }

        if (text.length() < 6 || text.length() > 32) {
            SdkCore.get().showToast("请输入6~32位密码");
            return false;
        }

        return true;
    }

    /**
     * Accepts 17 or 18 characters; the content of those characters is not checked.
     */
    public static boolean checkIdCardNum(Context context, String text) {

        LogUtil.dwithLine("text length = " + text.length());

        if (TextUtils.isEmpty(text)) {
            SdkCore.get().showToast("请输入正确的身份证号码");
            return false;
        }

        if (text.length() < 17 || text.length() > 18) {
            SdkCore.get().showToast("请输入正确的身份证号码");
            return false;
        }

        return true;
    }

    /**
     * Accepts 2 to 5 characters.
     */
    public static boolean checkRealName(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            SdkCore.get().showToast("请输入真实姓名");
            return false;
        }

        if (text.length() < 2 || text.length() > 5) {
            SdkCore.get().showToast("输入的姓名格式不对");
            return false;
        }

        return true;
    }

    /**
     * 获取App的名称
     *
     * @return
     */
    synchronized public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app的包名
     *
     * @param context
     * @return
     */
    synchronized public static String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前App的logo
     *
     * @param context
     * @return
     */
    synchronized public static Drawable getAppLogo(Context context) {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;

        try {
            pm = context.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {

        }

        // Uses pm and applicationInfo as set in the try block; the catch leaves them unchanged.
        return pm.getApplicationIcon(applicationInfo);
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists, is connected, and is Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns 1 on the first call ever and stores 0, so every later call, including after restart,
     * returns 0.
     */
    public static int isFirstStart() {
        final String key_is_firststart = "key_is_firststart";
        int result = SharePrefUtil.getInt(key_is_firststart, 1);
        if (result == 1) {
            SharePrefUtil.putInt(key_is_firststart, 0);
        }
        return result;
    }

    public static String getTag1(Context context) {
        return readDealId(context);
    }

    public static String getTag2(Context context) {
        return SdkCore.get().getAppInfo().getAppId();
    }

    /**
     * Takes two digits at indices 5 and 6 of an all-digit id of 10 or more characters;
     * "1234567890" gives 67. Otherwise the result is 0.
     */
    public static int getTag3(Context context) {
        int channel = 0;
        String dealid = readDealId(context);
        if (dealid.length() >= 10 && isNumeric(dealid)) {
            channel = Integer.parseInt(dealid.substring(5, 7));
        }
        return channel;
    }

    public static String getTag4(Context context) {
        return "";
    }

    // 依次从头条分包渠道、APK注释、meta-data中读取，都没有时用appId+渠道号拼接
    public static String readDealId(Context context) {
        // Sources are tried in order: the channel from HumeSDK, then the APK's zip comment, then
        // "sdk_tag" meta-data, then a built value.
        ApplicationInfo appinfo = context.getApplicationInfo();
        String source = appinfo.sourceDir;
        boolean hasReadSuccess = false;
        String dealid = "";
        ZipFile zipFile = null;
        try {
            dealid = readDealIdFromJrtt(context);
            // A HumeSDK value counts only if it is all digits and 10 or 12 long; it is then
            // returned without the later fallbacks.
            if ((dealid.length() == 10 || dealid.length() == 12) && isNumeric(dealid)) {
                hasReadSuccess = true;
            } else {
                zipFile = new ZipFile(source);
                String zipComment = zipFile.getComment();
                if (zipComment != null) {
                    // Tries the first 12 comment characters, then the first 10; "1234567890ab"
                    // fails at 12 and yields "1234567890". isNumeric accepts an empty string, so
                    // an empty comment leaves dealid empty.
                    dealid = zipComment.substring(0, Math.min(12, zipComment.length())).trim();
                    if (!isNumeric(dealid)) {
                        dealid = zipComment.substring(0, Math.min(10, zipComment.length())).trim();
                        if (!isNumeric(dealid)) {
                            dealid = "";
                        }
                    }
                    LogUtil.e("read = " + dealid);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached after the zip file has been closed in finally.
        if (hasReadSuccess) {
            return dealid;
        }

        // The comment path leaves dealid either all digits or empty, so meta-data is read only
        // when the comment gave nothing.
        if (TextUtils.isEmpty(dealid)) {
            dealid = getMetaData(context, "sdk_tag");
            if (!TextUtils.isEmpty(dealid)) {
                // Drops the first three characters of the meta-data value.
                dealid = dealid.substring(3);
                LogUtil.e("read meta = " + dealid);
            }
        }

        String channelId = SdkCore.get().getAppInfo().getChannelId();
        // A missing or "0" channel id becomes "00" so the built id keeps a fixed-width channel
        // part.
        if (TextUtils.isEmpty(channelId) || "0".equals(channelId)) {
            channelId = "00";
        }

        if (TextUtils.isEmpty(dealid)) {
            // With appId "100" and no channel this gives "10000000" (appId, "00", "000").
            dealid = SdkCore.get().getAppInfo().getAppId() + channelId + "000";
        }

        return dealid;
    }

    public static String readDealIdFromJrtt(Context context) {
        String dealid = HumeSDK.getChannel(context);
        LogUtil.e("read jrtt dealid:" + dealid);
        return dealid;
    }

    public static String getMetaData(Context ctx, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appInfo != null && appInfo.metaData != null) {
            if (appInfo.metaData.get(key) != null) {
                // Converts any meta-data type to text by concatenation, so an integer 5 becomes
                // "5"; "" means the key is absent.
                return appInfo.metaData.get(key) + "";
            }
        }
        return "";
    }

    /**
     * 获取AppId
     *
     * @param ctx
     * @return
     */
    public static String getAppId(Context ctx) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // "-1" marks a failed package lookup.
        if (appInfo == null) {
            return "-1";
        } else {
            // getString returns null for a missing key, and the concatenation turns that into the
            // text "null".
            return appInfo.metaData.getString("ppa_appid") + "";
        }
    }

    /**
     * 获取是否开启界面预留接口
     *
     * @param ctx
     * @return
     */
    public static boolean isOpenActivity(Context ctx) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            return false;
        } else {
            // Once the lookup succeeds, true only when the config's sdk_type is 3.
            return getSdkType() == 3;
        }
    }

    /**
     * 获取CPSID
     *
     * @param ctx
     * @return
     */
    public static String getCPSID(Context ctx) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appInfo == null) {
            return "-1";
        } else {
            // Same pattern as getAppId: "-1" when the lookup fails, "null" when the key is
            // missing.
            return appInfo.metaData.getString("CPS_ID") + "";
        }
    }

    private static AppConfigInfo getConfig() {
        return SdkCore.get().getAppInfo().getAppConfigInfo();
    }

    public static boolean isForceIdauth() {
        // Each config getter converts the value with + "" before comparing, so an Integer 1 and
        // the String "1" both match. Here only "0" turns the check off, and a missing config or
        // key means true.
        if (getConfig() == null) return true;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("force_id_auth")) {
            return !"0".equals(config.get("force_id_auth") + "");
        }
        return true;
    }

    public static boolean isIdauth() {
        // Defaults to true when there is no config, but to false when the config lacks the key.
        if (getConfig() == null) return true;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("id_auth")) {
            return "1".equals(config.get("id_auth") + "");
        }
        return false;
    }

    public static boolean isShowIdauthOnPay() {
        // Same shape as isIdauth: true without config, false without the key, otherwise true only
        // for "1".
        if (getConfig() == null) return true;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("pay_id_auth")) {
            return "1".equals(config.get("pay_id_auth") + "");
        }
        return false;
    }

    public static boolean isShowFloatView() {
        // True without a config; with a config, only "1" enables it.
        if (getConfig() == null) return true;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("recommend_game")) {
            return "1".equals(config.get("recommend_game") + "");
        }
        return false;
    }

    public static String getWxGZHName() {
        // Returns the configured text, or "" when config or key is missing.
        if (getConfig() == null) return "";
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("wx_account_name")) {
            return config.get("wx_account_name") + "";
        }
        return "";
    }

    public static boolean isShowFloatViewCustomer() {
        // Defaults to false when there is no config.
        if (getConfig() == null) return false;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("floatview_customer")) {
            return "1".equals(config.get("floatview_customer") + "");
        }
        return false;
    }

    private static boolean isAllowEmulatorRegister(Context context) {
        // No config means false, and a config without the key means true. A value of "1" allows
        // every device; any other value allows only devices that DeviceUtil does not flag as
        // emulators.
        if (getConfig() == null) return false;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("emulator_register")) {
            if ("1".equals(config.get("emulator_register") + "")) {
                return true;
            }
            return !DeviceUtil.isEmulator(context);
        }
        return true;
    }

    public static boolean isAllowRegister(Context context) {
        // Registration is currently gated only by the emulator rule.
        if (isAllowEmulatorRegister(context)) return true;
        return false;
    }

    public static String getQQCustomerNum() {
        // Returns the configured value as text, or "" when absent.
        if (getConfig() == null) return "";
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("qq_customer")) {
            return config.get("qq_customer") + "";
        }
        return "";
    }

    public static int getJRTTReportLimit() {
        if (getConfig() == null) return 0;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("jrtt_report_money_limit")) {
            // Throws NumberFormatException when the configured value is not an integer.
            return Integer.parseInt(config.get("jrtt_report_money_limit") + "");
        }
        return 0;
    }

    public static String getWxPayRefer() {
        // A fixed default URL is returned when the config is missing, the key is absent, or its
        // value is empty.
        if (getConfig() == null) return "http://pay.example";
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("pay_refer")) {
            if (TextUtils.isEmpty(config.get("pay_refer") + "")) {
                return "http://pay.example";
            }
            return config.get("pay_refer") + "";
        }
        return "http://pay.example";
    }

    public static boolean isQuickRegisterValid() {
        return true;
    }

    public static boolean isUseJrtt() {
        return true;
    }

    public static boolean isForcePermission() {
        return false;
    }

    public static int getSdkType() {
        // Returns 0 when there is no config but 1 when the config lacks the key; non-integer
        // values throw NumberFormatException.
        if (getConfig() == null) return 0;
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (config != null && config.containsKey("sdk_type")) {
            return Integer.parseInt(config.get("sdk_type") + "");
        }
        return 1;
    }
    
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so "" counts as numeric; matches() requires the whole
        // string to be digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
