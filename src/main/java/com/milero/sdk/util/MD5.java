/*
 * Hashes a string with the platform MD5 digest and hex-encodes the 16-byte result by hand through
 * a nibble lookup table.
 */
package com.milero.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as 32 lowercase hex characters.
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Hashes the UTF-8 bytes of s.
     */
    public static String md5sum(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is rethrown unchecked and callers need no
            // try block.
            throw new IllegalStateException(e);
        }
        // A null s throws NullPointerException here.
        byte[] hash = digest.digest(s.getBytes(Charset.forName("UTF-8")));
        char[] out = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            // The high nibble comes first; masking after the shift keeps a negative byte such as
            // 0xF0 at index 15 instead of a negative index.
            out[i * 2] = HEX[(hash[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[hash[i] & 0xf];
        }
        return new String(out);
    }
}
