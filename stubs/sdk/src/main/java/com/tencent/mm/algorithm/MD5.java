package com.tencent.mm.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the WeChat SDK's MD5: the real MD5 digest, as 32 lowercase hex digits. */
public final class MD5 {
    public static String getMessageDigest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
