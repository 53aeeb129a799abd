package com.se7en.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the se7en utility library, which no registry serves: the members the SDK calls,
 * kept in the application's SharedPreferences.
 */
public class SystemUtil {
    private static SharedPreferences prefs;

    public static void setContext(Context context) {
        prefs = context.getSharedPreferences("se7en_utils", Context.MODE_PRIVATE);
    }

    public static String getSharedString(String key) {
        return getSharedString(key, "");
    }

    public static String getSharedString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void setSharedString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static boolean getSharedBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void setSharedBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
