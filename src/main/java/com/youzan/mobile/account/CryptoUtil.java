package com.youzan.mobile.account;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the account calls send, with the AES key, IV and transformation handed in.
 */
public class CryptoUtil {
    private final String aesKey;
    private final String aesIv;
    private final String cipher;

    public CryptoUtil(String aesKey, String aesIv, String cipher) {
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        this.cipher = cipher;
    }

    /**
     * Base64 of the encrypted text, or null when it cannot be encrypted (e.g. no key).
     */
    public String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance(cipher);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
            return Base64.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Token of an SMS request: hex MD5 of the mobile, the biz code and the server time.
     */
    public static String smsToken(String mobile, String biz, long serverMillis) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((mobile + biz + serverMillis).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
