/*
 * Static accessors for device and hardware identifiers: Build constants, display metrics, MAC
 * address, Android ID with an advertising-ID fallback, IMEI, subscriber id and a UUID derived from
 * these. Several wrap the platform call in try/catch and return "" or null on failure; the plain
 * Build getters and the screen-size getters do no handling. getUuid reads the IMEI and MAC from
 * SdkConfig rather than querying the device, so those fields must be set before it runs.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    /**
     * 获取板子名称
     */
    public static String getBoard() {
        return Build.BOARD;
    }

    /**
     * 获取品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取产品信息
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统API级别
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取制造商名称
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备名称
     */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取序列号
     */
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取主机
     */
    public static String getHost() {
        return Build.HOST;
    }

    /**
     * 获取设备指纹
     */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        // Below API 23 the MAC comes from WifiManager. From API 23 on that route no longer gives
        // the real address, so it is read from the wlan0 network interface instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android 6.0以前
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getMacAddress() != null) {
                mac = wifiInfo.getMacAddress();
            } else {
                mac = "";
            }
        } else {
            mac = getWlanMac();
        }

        // Logger.logInfo does nothing, so this call has no visible effect.
        Logger.logInfo("mac", mac);
        return mac;
    }

    /**
     * 通过wlan0网卡获取Mac地址。
     *
     * @return 未找到wlan0网卡时返回02:00:00:00:00:00
     */
    private static String getWlanMac() {
        try {
            // Interfaces other than wlan0 are skipped. When wlan0 exists but has no hardware
            // address, the result is "". When wlan0 is absent or enumeration throws, the fixed
            // fallback is returned instead.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is written as two uppercase hex digits and a colon; %X on a Byte
                    // prints it unsigned, so 0xAB gives "AB:".
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    // Removes the trailing colon, so six bytes give "00:1A:2B:3C:4D:5E". An empty
                    // address array leaves "".
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取android设备id，为空时取广告id
     */
    public static String getAndroidId(Context context) {
        String androidId = null;

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // StringUtils.isEmpty also treats the literal "null" as missing. In that case the HMS
        // advertising id is tried, and a failure there returns null.
        if (StringUtils.isEmpty(androidId)) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                androidId = info.getId();
            } catch (Exception e) {
                e.printStackTrace();
                androidId = null;
            }
        }

        return androidId;
    }

    /**
     * 获取手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取手机屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取手机分辨率
     */
    public static String getScreenSize(Context context) {
        String retStr = "";
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Formatted as width/height in pixels, e.g. "1080/2340".
            retStr = dm.widthPixels + "/" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;

    }

    public static String getUuid(Context context) {
        String uuid = "";
        try {
            // Masking the model hash with 0xffffffffL keeps it in the low 32 bits. Without it, a
            // negative hash would sign-extend and overwrite the MAC half.
            try {
                // The high bits come from the IMEI's hash. The low bits hold the MAC's hash in the
                // upper half, combined with the model hash. The same three values always
                // give the same UUID.
                UUID deviceUuid =
                        new UUID(SdkConfig.imei.hashCode(), ((long)SdkConfig.mac.hashCode() << 32) | (Build.MODEL.hashCode() & 0xffffffffL));
                uuid = deviceUuid.toString();
            } catch (Exception e) {
                // A null imei or mac throws before assignment, so uuid stays "".
                e.printStackTrace();
            }

        } catch (Throwable ex) {
            // Catching Throwable also covers Errors, which likewise leave uuid as "".
            uuid = "";
        }

        Logger.logInfo("uuid", uuid);
        return uuid;

    }


    /**
     * 获取IMEI
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String res = null;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            try {
                // getImei(int) is looked up by reflection and queried for slots 0 and 1; the first
                // non-empty value wins, otherwise getDeviceId is used. If the lookup or invoke
                // throws, getDeviceId is tried in the catch. If that also throws, res becomes
                // null.
                Method getImeiMethod = tm.getClass().getMethod("getImei", int.class);
                String imei1 = (String)getImeiMethod.invoke(tm, 0);
                String imei2 = (String)getImeiMethod.invoke(tm, 1);

                if (!StringUtils.isEmpty(imei1)) {
                    res = imei1;
                } else if (!StringUtils.isEmpty(imei2)) {
                    res = imei2;
                } else {
                    res = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = tm.getDeviceId();
            }
        } catch (Throwable t) {
            res = null;
        }

        // toSafeString maps null or "null" to "", so the result is never null.
        return StringUtils.toSafeString(res);
    }

    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        try {
            TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = systemService.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
            subscriberId = "";
        }
        // Null, empty or failed lookups all come back as "".
        return TextUtils.isEmpty(subscriberId) ? "" : subscriberId;
    }

    /**
     * 获取当前语言
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Language code of the default locale, e.g. "en", without country or variant.
        String language = locale.getLanguage();
        return language;
    }

    /**
     * 获取设备标识
     */
    public static String getDeviceId(Context context) {
        // Returns null both when the telephony service is unavailable and when the call throws.
        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService != null) {
            try {
                return systemService.getDeviceId();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
