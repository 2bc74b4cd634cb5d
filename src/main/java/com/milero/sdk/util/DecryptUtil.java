package com.milero.sdk.util;

/**
 * Reversible local encryption of saved passwords (AES through Utils with a fixed local key).
 */
public class DecryptUtil {
    // 16 characters: an AES-128 key for Utils.encrypt/decrypt.
    private static final String LOCAL_KEY = "ypLocalPwdKey#16";

    /**
     * Only the same LOCAL_KEY decrypts this output, so changing the key leaves saved passwords
     * unreadable.
     */
    public static String encrypt(String s) {
        return Utils.encrypt(LOCAL_KEY, s);
    }

    public static String decrypt(String s) {
        return Utils.decrypt(LOCAL_KEY, s);
    }
}
