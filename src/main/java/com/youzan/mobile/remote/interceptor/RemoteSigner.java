/*
 * Returns a sorted copy of the caller's parameters with app_id, a millisecond timestamp and an MD5
 * sign added, and SignInterceptor writes the result back into the request query.
 */
package com.youzan.mobile.remote.interceptor;

import com.youzan.mobile.security.ZanSecurity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs gateway parameters: app_id, timestamp and sign = MD5(secret + api path + sorted key/value
 * pairs + secret), with the client id and secret from ZanSecurity.
 */
public class RemoteSigner {

    public static Map<String, String> getParamsWithDigest(String apiPath, TreeMap<String, String> params) {
        String clientId = ZanSecurity.getSecString("CLIENT_ID");
        String secret = ZanSecurity.getSecString("CLIENT_SECRET");
        // Copying leaves the caller's map untouched, and the TreeMap orders the keys, so the same
        // parameters always give the same signed text.
        TreeMap<String, String> signed = new TreeMap<>(params);
        // An incoming sign is dropped so that it never enters its own digest.
        signed.remove("sign");
        signed.put("app_id", clientId == null ? "" : clientId);
        signed.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // A missing secret counts as empty on both ends of the text.
        StringBuilder text = new StringBuilder(secret == null ? "" : secret).append(apiPath);
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(secret == null ? "" : secret);
        signed.put("sign", md5(text.toString()));
        return signed;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x puts back the leading zeros that BigInteger drops, so a digest that starts
            // with byte 0x0a still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
