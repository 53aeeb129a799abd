/*
 * Retries the "localPhone" registration report once a minute, starting one minute after start, for
 * as long as the stored flag under registerType + userId stays true.
 * AnalyticsFacade.reportRegister clears that flag and calls stop once it reaches its Tracking
 * step. A run that finds the flag false stops the timer itself.
 */
package com.ixvilia.analytics;

import com.se7en.utils.SystemUtil;
import com.ixvilia.SdkController;
import com.ixvilia.widget.SdkConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检测本机号码是否已找到，如果找到怎上报，否则终止任务
 */
public class LocalPhoneTimer {

    public static void start() {
        if (timer == null || task == null) {
            timer = new Timer();
            task = new LocalPhoneTask();
            timer.schedule(task, 60 * 1000, 60 * 1000);//每分钟执行一次
        }
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    static Timer timer;
    static LocalPhoneTask task;


    static class LocalPhoneTask extends TimerTask {
        @Override
        public void run() {
            if (SystemUtil.getSharedBoolean(SdkConfig.registerType + SdkConfig.userId, false)) {
                AnalyticsFacade.reportRegister(SdkController.getInstance().currentActivity, "localPhone", true);
            } else {
                stop();
            }
        }
    }
}
