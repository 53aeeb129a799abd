package com.kwai.monitor.payload;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

/**
 * Stand-in for the Kuaishou SDK's channel reader, which no registry serves: like the AppLog one,
 * it answers with the channel written in the installed APK, else "".
 */
public class TurboHelper {
    public static String getChannel(Context context) {
        return HumeSDK.getChannel(context);
    }
}
