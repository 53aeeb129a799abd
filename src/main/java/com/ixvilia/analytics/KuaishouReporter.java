package com.ixvilia.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.SdkConfig;

/**
 * zzsdk游戏数据分析
 */
public class KuaishouReporter {

    /**
     * Every method here except loadChannel and registerOaid returns at once when ksAppId is "1".
     * ksAppId must be non-null when they run.
     */
    public static void reportRegister() {
        if (SdkConfig.ksAppId.equals("1")) {
            return;
        }
        TurboAgent.onRegister();
        ServerApi.sendRemoteLog("userId=" + SdkConfig.userId + "&report=kuaishou&eventType=register");
    }

    public static void reportPay(double money) {
        if (SdkConfig.ksAppId.equals("1")) {
            return;
        }
        TurboAgent.onPay(money);
        ServerApi.sendRemoteLog("userId=" + SdkConfig.userId + "&money=" + money + "&report=kuaishou&eventType=pay");
    }

    public static void onPagePause(Activity activity) {
        if (SdkConfig.ksAppId.equals("1")) {
            return;
        }
        TurboAgent.onPagePause(activity);
    }

    /**
     * Needs channelId and subChannelId already set by loadChannel, since they form the channel.
     * ksAppId is passed as the Kuaishou app id. TurboAgent.init must come before the OAID listener
     * and the activation event.
     */
    public static void init(Application application) {
        if (SdkConfig.ksAppId.equals("1")) {
            return;
        }
        final TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(application)
                .setAppId(SdkConfig.ksAppId)
                .setAppName(AppInfoUtils.getMetaData(application, "KSAPPNAME"))
                .setAppChannel(SdkConfig.channelId + "_" + SdkConfig.subChannelId)
                .setEnableDebug(true)
                .build();
        TurboAgent.init(turboConfig);
        registerOaid(application);
        TurboAgent.onAppActive();
    }

    /**
     * Accepts only a channel with exactly two "_"-separated parts, e.g. "abc_def" gives abc and
     * def. "a_b_c" falls back to "aaa_bbb", and so does "abc_", because split drops the trailing
     * empty part. "_abc" passes with an empty channelId.
     */
    public static void loadChannel(Context context) {
        String channel = TurboHelper.getChannel(context);
        if (TextUtils.isEmpty(channel) || channel.split("_").length != 2) {
            channel = "aaa_bbb";
        }

        SdkConfig.channelId = channel.split("_")[0];
        SdkConfig.subChannelId = channel.split("_")[1];
    }

    public static void onPageResume(Activity activity) {
        if (SdkConfig.ksAppId.equals("1")) {
            return;
        }
        TurboAgent.onPageResume(activity);
    }


    public static void registerOaid(Context context ) {
        TurboAgent.registerOAIDListener(context, new OAIDListener() {
            @Override
            public void OnOAIDValid(String s) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

}
