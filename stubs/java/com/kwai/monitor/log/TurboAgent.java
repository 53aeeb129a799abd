package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kuaishou ad-platform SDK, which no registry serves: it records the calls it
 * gets, and hands the device's advertising id to an OAID listener when the device has one.
 */
public class TurboAgent {
    public static final List<String> calls = new ArrayList<>();

    public static void init(TurboConfig config) {
        calls.add("init " + config.appId + " " + config.appName + " " + config.channel);
    }

    public static void onAppActive() {
        calls.add("onAppActive");
    }

    public static void onRegister() {
        calls.add("onRegister");
    }

    public static void onPay(double money) {
        calls.add("onPay " + money);
    }

    public static void onPageResume(Activity activity) {
        calls.add("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        calls.add("onPagePause " + activity.getClass().getSimpleName());
    }

    public static void registerOAIDListener(Context context, OAIDListener listener) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (oaid != null && !oaid.isEmpty()) {
            listener.OnOAIDValid(oaid);
        }
    }
}
