/*
 * Reads the app's own package details (package name, version name and code, label and manifest
 * meta-data) through PackageManager and returns a default instead of throwing when a lookup fails.
 * getMetaData underlies getPlatformId and getInfoKey. Both treat its "1" result as "no value" and
 * put their own default in its place. readChannel scans the installed APK archive for an entry
 * starting with META-INF/channel and writes the parsed ids into SdkConfig's static fields, or
 * hands off to AppLogReporter.loadChannel when no usable entry is found.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfoUtils {

    /**
     * 获取APP包名，通常是程序的包名
     */
    public static synchronized String getPackageName(Context context) {
        // Any failure is printed and the method falls through to return null.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取程序版本名name
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // PackageInfo.versionName can be null, so callers always get a non-null string: "" on a
        // missing name or failed lookup.
        return versionName == null ? "" : versionName;
    }

    /**
     * 获取程序版本号 versionCode
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the lookup throws, so 0 means "unknown".
        int code = 0;
        try {
            code =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return code;
    }

    /**
     * 获取程序名称
     */
    public static String getAppName(Context context) {
        String appName = "";

        // Throwable is caught so that any failure, Errors included, leaves appName as "".
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            appName = String.valueOf(pm.getApplicationLabel(appInfo));
        } catch (Throwable ex) {
            //不处理;
        }

        return appName == null ? "" : appName;

    }


    /**
     * 获取AndroidManifes.xml metadata里面的值
     */
    public static String getMetaData(Context context, String key) {
        // "1" is the fallback for every kind of miss: a failed lookup, no meta-data bundle, an
        // absent key, or a value whose string form is empty. A stored value of "1" looks the same
        // as a miss. Non-string values go through String.valueOf, so an integer 5 becomes "5".
        String data = "";
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object temp = appInfo.metaData.get(key);
                if (temp != null) {
                    data = String.valueOf(temp);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            data = "1";

        }

        if (TextUtils.isEmpty(data)) {
            data = "1";
        }

        return data;
    }

    /**
     * 获取平台id
     */
    public static String getPlatformId(Context context) {
        // An absent PID meta-data entry comes back from getMetaData as "1", which becomes "wcyx".
        String pid = getMetaData(context, "PID");
        if (pid != null && pid.equals("1")) {
            pid = "wcyx";
        }

        return pid;
    }

    /**
     * 获取meta-data中的INFOKEY
     */
    public static String getInfoKey(Context context) {
        String infoKey = getMetaData(context, "INFOKEY");
        if (infoKey != null && infoKey.equals("1")) {
            // An absent INFOKEY comes back as "1", so SdkConfig.signKey is used in its place.
            infoKey = SdkConfig.signKey;
        }

        return infoKey;

    }


    /**
     * 从APK中META-INF/channel开头的文件名读取渠道信息
     */
    public static void readChannel(Context context) {
        try {
            // sourceDir is the filesystem path of the installed base APK, which is opened as a zip
            // archive.
            String apkName = context.getApplicationInfo().sourceDir;
            String channel = "";
            ZipFile zipfile = null;

            try {
                zipfile = new ZipFile(apkName);
                Enumeration<? extends ZipEntry> entries = zipfile.entries();
                while (entries.hasMoreElements()) {

                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    // The first matching entry in the archive's enumeration order wins; later ones
                    // are ignored.
                    if (entryName.startsWith("META-INF/channel")) {
                        channel = entryName;
                        break;
                    }
                }
            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                // Runs after a break or an IOException alike, so the archive is closed on every
                // path.
                try {
                    if (zipfile != null) {
                        zipfile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // At least three "_" parts are needed. "META-INF/channel_s1_p2" sets channelId "s1"
            // and subChannelId "p2". With no matching entry, channel stays empty, splits to one
            // part and falls back to loadChannel.
            String[] arr = channel.split("_");
            // Parts beyond the third are ignored, so "META-INF/channel_s1_p2_x" still yields "s1"
            // and "p2". "META-INF/channel_s1" splits into only two parts and falls back.
            if (arr != null && arr.length > 2) {
                SdkConfig.channelId = arr[1];
                SdkConfig.subChannelId = arr[2];
            } else {
                com.ixvilia.analytics.AppLogReporter.loadChannel(context);
            }
        }catch (Exception e) {
            // Any other exception goes to the remote log as three messages built from the
            // exception's string form and its message.
            ServerApi.sendRemoteLog("initEx=" + e.toString());
            ServerApi.sendRemoteLog("initEx=" + e);
            ServerApi.sendRemoteLog("initEx=" + e.getMessage());
        }
    }

}
