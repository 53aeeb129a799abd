/*
 * Reports connectivity and reads the device's IPv6 address. The two connectivity methods ask
 * ConnectivityManager about the active network. getIpv6Address runs the ip command, parses each
 * inet6 line and uses isCompressedIpv6 to pick the first address not written with "::"; it keeps
 * that address in a static field as well as returning it. getSimOperator returns the SIM
 * operator's name.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * 网络状态检测。
 *
 */
public class NetworkUtils
{
    /**
     * 获取当前手机网络状态， 是否有连接，返回网络连接类型。
     * @param ctx <b> Context</b>
     * @return 网络类型
     */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager)(ctx.getSystemService(Context.CONNECTIVITY_SERVICE));

        // A missing service and a network that is absent or unavailable return the same text, so
        // callers see one "no connection" answer for both.
        if (null == connectivity) {
            return "没有网络连接";
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if ((info == null) || !info.isAvailable()) {
            return "没有网络连接";
        }

        int netType = info.getType();

        // The ConnectivityManager type number as text, e.g. TYPE_WIFI gives "1". No connection
        // returns the text above.
        return "" + netType;
    }
    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) (ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A null service or no active network gives false; an active network must also report
        // isAvailable.
        return info != null && info.isAvailable();
    }

    /**
     * Shared by all calls; each call clears it first, so it holds only the latest call's result.
     */
    private static String ipv6Address = "";

    /**
     * 通过ip命令读取本机IPv6地址，取第一个不是压缩格式的地址
     */
    public static String getIpv6Address() {
        ipv6Address = "";
        try {
            Runtime run = Runtime.getRuntime();
            // The process is not waited for; reading stops at the end of its output.
            Process proc = run.exec("/system/bin/ip -6 addr show ");
            InputStream in = proc.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader bs = new BufferedReader(reader);

            String result = "";
            while ((result = bs.readLine()) != null) {
                if (result.contains("inet6") && result.contains("scope")) {
                    // Takes the text between "inet6 " and " scope" and drops the prefix length.
                    // "inet6 2001:db8:0:0:1:2:3:4/64 scope global" gives "2001:db8:0:0:1:2:3:4".
                    String ipv6 = result.substring(result.indexOf("inet6") + 6, result.lastIndexOf("scope") - 1);
                    String[] ips = ipv6.split("/");
                    ipv6 = ips[0];
                    Logger.logInfo("ipv6", ipv6);
                    // Keeps the first address the compressed test rejects, so "::" forms such as
                    // fe80::1 are skipped.
                    if (!NetworkUtils.isCompressedIpv6(ipv6)) {
                        Logger.logInfo("ipv6====", ipv6);
                        ipv6Address = ipv6;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ipv6Address = "";
            Logger.logDebug("aaaaaaaa","get ip error"+e);
        }finally {
            // Returns "" when no line qualifies or the command fails.
            return  ipv6Address;
        }
    }

    /**
     * Worked example: "fe80::1" has 2 colons and matches with left part "fe80" and right part "1",
     * so it gives true; "2001:db8:0:0:1:2:3:4" has 7 colons but no "::", so it gives false.
     */
    public static boolean isCompressedIpv6(String input) {
        int count = 0;
        for (int i = 0; i < input.length(); i++) {
            if(input.charAt(i) == ':'){
                count ++;
            }
        }
        // More than seven colons always returns false.
        if(count > 7)
            return false;

        // True only for text with one "::" and at most six groups on each side, e.g. "fe80::1".
        // The full eight-group form returns false.
        return IPV6_COMPRESSED_PATTERN.matcher(input).matches();
    }

    /**
     * Matches exactly eight groups of one to four hex digits, the uncompressed form.
     */
    private static final Pattern IPV6_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){7}$");

    /**
     * Each side of "::" is either empty or one to six groups, so "::" alone also matches.
     */
    private static final Pattern IPV6_COMPRESSED_PATTERN =
            Pattern.compile("^(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4}){0,5})?)::(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4}){0,5})?)$");

    public static String getSimOperator(Context ctx){
        TelephonyManager phoneManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE) ;
         // Returns the name TelephonyManager reports for the SIM's operator, which can be empty
         // when there is no SIM.
         return phoneManager.getSimOperatorName();
    }

}
