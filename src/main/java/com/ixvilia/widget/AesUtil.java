/*
 * Encrypts a string with AES under a 16-character key and returns Base64 text. It returns null
 * when the key is null or has the wrong length, and an empty string when any step throws.
 */
package com.ixvilia.widget;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private final static String TAG = AesUtil.class.getSimpleName() + " --> ";

    private static final Charset charset = StandardCharsets.UTF_8;

    /**
     * AES对称加密方法
     */
    public static String encrypt(String pwd, String key) {
        try {
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (key.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }

            // The key's UTF-8 bytes become the AES key, so 16 ASCII characters give a 128-bit key.
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            // "算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 算法/模式/补码方式
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(pwd.getBytes("utf-8"));
            // Base64.DEFAULT inserts line breaks, so the returned text may contain newline
            // characters that callers have to keep or strip.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);// 此处使用BASE64做转码
        } catch (Exception e) {
        }
        return "";
    }
}
