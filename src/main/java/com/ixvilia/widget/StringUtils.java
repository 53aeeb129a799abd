/*
 * Static string helpers: null-safe conversion, query-parameter lookup, URL opening, byte-size
 * formatting, a phone-number check and MD5 hex digests. isEmpty and toSafeString both treat the
 * literal text "null" like a missing value, and DeviceInfo relies on that when it normalizes
 * identifiers.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvilia.SdkController;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 根据资源ID获取字符串
     *
     * @param resID 资源ID
     */
    public static String getResString(int resID) {
        // Reads SdkController's current activity without a null check, so one must be set.
        Activity activity = SdkController.getInstance().currentActivity;
        return activity.getResources().getString(resID);
    }


    public static String toSafeString(Object obj) {
        String res = "";

        // The "null" check ignores case, so "NULL" also returns "", while isEmpty matches only
        // lowercase "null".
        if (obj == null || "null".equals(obj.toString().toLowerCase())) {
            return "";
        }

        res = String.valueOf(obj);

        if (StringUtils.isEmpty(res)) {
            res = "";
        }

        return res;
    }


    public static String getQueryParam(String url, String key) {
        String ret = "";
        // Without a "?", indexOf gives -1 and the whole string is searched.
        // getQueryParam("a?x=1&y=2", "y") returns "2", and an absent key returns "". Values are
        // not URL-decoded.
        int pos = url.indexOf("?");
        String params = url.substring(pos + 1);

        String[] ps = params.split("&");

        for (String p : ps) {
            if (p.startsWith(key + "=")) {
                ret = p.replace(key + "=", "");
                break;
            }
        }

        return ret;
    }


    /**
     * 打开网页
     */
    public static void openUrl(Activity act, String url) {
        if (isEmpty(url)) {
            return;
        }

        Intent intent = new Intent();
        // Uses the VIEW action; if no installed app can handle the URI, startActivity throws
        // ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        act.startActivity(intent);
    }

    /**
     * 判断是否是APK地址
     */
    public static boolean isApkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean res = false;
        // Matches ".apk" anywhere, so "file.apk?v=1" counts.
        if (url.contains(".apk")) {
            res = true;
        }

        return res;
    }


    /**
     * 格式化文件大小
     *
     * @return 数值和单位
     */
    public static String[] formatSize(long value) {

        String[] ret = new String[2];
        String str = "B";
        BigDecimal v = new BigDecimal(value);
        BigDecimal bd = null;

        // The thresholds are powers of 1024, and the quotient keeps two decimals with rounding
        // mode 4 (half-up). 1536 gives 1.50, which formats as "1.5" with "KB". Values under 1024
        // stay unscaled, e.g. 500 gives "500" and "B".
        if (value >= (1024 * 1024 * 1024)) {
            str = "GB";
            bd = new BigDecimal((1024 * 1024 * 1024) + "");
            v = v.divide(bd, 2, 4);
        } else if (value >= (1024 * 1024)) {
            str = "MB";
            bd = new BigDecimal((1024 * 1024) + "");
            v = v.divide(bd, 2, 4);
        } else if (value >= (1024)) {
            str = "KB";
            bd = new BigDecimal(1024 + "");
            v = v.divide(bd, 2, 4);
        }

        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(3);

        ret[0] = format.format(v);
        ret[1] = str;
        return ret;
    }


    /**
     * 是否为空字符串
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings are not treated as empty.
        if (str == null || str.equals("") || str.equals("null")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 手机号码验证
     *
     * @param phoneNum 手机号
     * @return true为手机号码格式正确
     */
    public static boolean isPhoneNumber(String phoneNum) {
        boolean isValid = false;

        // Requires exactly 11 digits starting with 1, then a digit from 3 to 9: "13812345678"
        // passes, "12812345678" fails.
        String expression = "^[1]([3-9])[0-9]{9}$";
        CharSequence inputStr = phoneNum;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }


    /**
     * md5加密
     */
    public static String md5(String value) {
        byte[] plainText;
        try {
            // Digests the UTF-8 bytes and returns 32 lowercase hex characters.
            plainText = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hexValue = new StringBuilder(plainText.length * 2);
        for (byte b : plainText) {
            int val = ((int) b) & 0xff;
            // Pads single-digit values so each byte takes two characters, e.g. 0x0A becomes "0a".
            if (val < 16) {
                hexValue.append("0");
            }

            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

}
