/*
 * Routes the SDK's lifecycle and business events to the AppLog, Kuaishou and Tracking reporters
 * and to ServerApi. Tracking work depends on SdkConfig.serverTrackingOn. When the flag is off,
 * init and reportRegister first call PayResultPoller.fetchTrackingConfig and continue in its
 * callback, which runs only on a successful fetch. startDeviceCheck waits up to about 5 s for a
 * device id and then calls reportActive, which uses a stored "active" flag to pick its server
 * events. reportRegister also clears the per-user flag and stops the timer that LocalPhoneTimer
 * uses to retry registration.
 */
package com.ixvilia.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.se7en.utils.SystemUtil;
import com.ixvilia.bean.Order;
import com.ixvilia.pay.PayResultPoller;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;
import com.ixvilia.widget.Task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 门面类
 */
public class AnalyticsFacade {

    /**
     * Maps a pay company id to a label by exact string match: "12" gives wechatPay, "10" aliPay
     * and "5" vcoinPay. An empty value gives unknown, and anything else gives otherPay, so " 12"
     * or "012" gives otherPay. AppLogReporter and TrackingReporter use this label as the payment
     * type.
     */
    public static String getPayType(String pay_company_id) {
        if (StringUtils.isEmpty(pay_company_id)) {
            return "unknown";
        }
        if (pay_company_id.equals("12")) {
            return "wechatPay";
        } else if (pay_company_id.equals("10")) {
            return "aliPay";
        } else if (pay_company_id.equals("5")) {
            return "vcoinPay";
        }

        return "otherPay";
    }



    /**
     * Shared with the task that startDeviceCheck schedules, which resets it to 0 on each call; the
     * task reads and writes it on the Timer thread.
     */
    static int checkCount = 0;
    /**
     * Checks once a second for oaid or imei. It reports activation as soon as either
     * is non-empty, or after five failed checks (sixth run, about 5 s) anyway. Either way the task
     * cancels itself, so reportActive runs once per call.
     */
    public static void startDeviceCheck(final Activity activity) {
        checkCount = 0;
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (checkCount < 5) {
                            checkCount++;

                            if (!StringUtils.isEmpty(SdkConfig.oaid) || !StringUtils.isEmpty(SdkConfig.imei)) {
                                cancel();
                                reportActive(activity);
                            }
                        } else {
                            cancel();
                            reportActive(activity);
                        }
                    }
                }, 0, 1000);
    }

    /*
     *SDK 初始化
     */
    public static void init(final Application application) {
        // Kuaishou and AppLog start unconditionally and gate themselves. Tracking waits for the
        // config fetch unless the flag is already on. The fetch callback inits Tracking whatever
        // value it loaded, and TrackingReporter.init gates on trackingKey.
        KuaishouReporter.init(application);
        AppLogReporter.init(application);
        if (SdkConfig.serverTrackingOn) {
            TrackingReporter.init(application);
        } else {
            // If the fetch fails, the callback never runs and this call leaves Tracking
            // uninitialized.
            PayResultPoller.fetchTrackingConfig(new Task() {
                @Override
                public void execute() {
                    TrackingReporter.init(application);
                }
            });
        }
    }

    /**
     * Reports the registration to Kuaishou, to the server as event 2 and to AppLog, each gated by
     * its own switch, then to Tracking. With the flag already on, Tracking is told at once;
     * otherwise config is fetched first and Tracking is told only if the fetched flag is true.
     */
    public static void reportRegister(final Context context, String method, boolean success) {
        KuaishouReporter.reportRegister();//上报到广告平台（快手）
        reportLogout(context, method, success);
        ServerApi.reportEvent(context, 2);
        AppLogReporter.reportRegister(method, success);

        if (SdkConfig.serverTrackingOn) {
            TrackingReporter.reportRegister();
            // Clearing the stored flag under registerType + userId and stopping LocalPhoneTimer
            // ends its once-a-minute retries of this method. The fetch branch does the same after
            // a successful fetch; if that fetch fails, the next timer run still finds the flag
            // true and calls this method again.
            SystemUtil.setSharedBoolean(SdkConfig.registerType + SdkConfig.userId, false);
            LocalPhoneTimer.stop();
        } else {
            PayResultPoller.fetchTrackingConfig(new Task() {
                @Override
                public void execute() {
                    if (SdkConfig.serverTrackingOn) {
                        TrackingReporter.reportRegister();
                    }
                    SystemUtil.setSharedBoolean(SdkConfig.registerType + SdkConfig.userId, false);
                    LocalPhoneTimer.stop();
                }
            });
        }
    }

    /**
     * This calls TrackingReporter without checking serverTrackingOn, so only trackingKey gates the
     * login report.
     */
    public static void reportLogin(final Context context, String method, boolean success) {
        reportLogout(context, method, success);
        TrackingReporter.reportLogin();

        ServerApi.reportEvent(context, 21);
    }

    public static void onOrderStart(Context context, Order order) {
    }

    public static void reportLogout(final Context context, String method, boolean success) {
    }

    /**
     * Sends the raw amount × price, e.g. 2 × 600 = 1200, without the division by 100 that the
     * platform reporters apply.
     */
    public static void reportPurchase(final Context context, Order order) {
        ServerApi.reportEvent(context, 3, order.getAmount() * order.getPrice());
    }

    public static void reportActive(final Activity activity) {

        // The flag is set right after event 1 is requested, not when that request completes, so
        // every later call sends only event 11. On the first call, event 11 is sent from the Task
        // handed to the event 1 request.
        if (!SystemUtil.getSharedBoolean("active", false)) {
            ServerApi.reportEvent(activity, 1, 0, new Task() {
                @Override
                public void execute() {
                    ServerApi.reportEvent(activity, 11);
                }
            });
            SystemUtil.setSharedBoolean("active", true);
        } else {
            ServerApi.reportEvent(activity, 11);
        }
    }

    public static void onOrderFinish(Context context, Order order) {
    }

    public static void onResume(final Activity activity) {
        KuaishouReporter.onPageResume(activity);
        AppLogReporter.onResume(activity);
    }

    public static void onPause(final Activity activity) {
        KuaishouReporter.onPagePause(activity);
        AppLogReporter.onPause(activity);
    }

    public static void reportEvent(final Context context, String eventName) {
        ServerApi.reportActionType(eventName);
    }
}
