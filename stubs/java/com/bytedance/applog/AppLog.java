package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AppLog ad-platform SDK, which no registry serves: it records the calls it gets. */
public class AppLog {
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context, InitConfig config) {
        calls.add("init " + config.appId + " " + config.channel);
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void onResume(Activity activity) {
        calls.add("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        calls.add("onPause " + activity.getClass().getSimpleName());
    }
}
