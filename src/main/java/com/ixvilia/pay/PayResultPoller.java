/*
 * Confirms that an order has been paid and then reports the payment to the Tracking, AppLog and
 * Kuaishou reporters. handlePayResult asks paymentReportStatusUrl about the order. On status 1 it
 * either reports at once, when fromCheck is true, or creates an instance whose task asks
 * paymentStatusUrl once a minute until the server answers paid or ten queries pass.
 * fetchTrackingConfig loads the serverTrackingOn flag that gates Tracking here and in
 * AnalyticsFacade. Each instance owns its Timer and task, and stop cancels and clears both.
 */
package com.ixvilia.pay;

import android.text.TextUtils;

import com.ixvilia.analytics.AppLogReporter;
import com.ixvilia.analytics.KuaishouReporter;
import com.ixvilia.analytics.TrackingReporter;
import com.ixvilia.bean.Order;
import com.ixvilia.net.HttpClient;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.SdkController;
import com.ixvilia.widget.StringUtils;
import com.ixvilia.widget.Task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 通过查询订单支付状态达到确认订单支付结果
 */
public class PayResultPoller {
    /**
     * Created with the instance; stop sets it to null, so a stopped instance cannot be scheduled
     * again.
     */
    Timer timer = new Timer();
    OrderPollTask pollTask;

    /**
     * isPaid is true only when the status body is exactly "1".
     */
    interface PayResultCallback {
        void onResult(boolean isPaid);
    }

    class OrderPollTask extends TimerTask {
        int retryCount = 0;

        Order order;
        String payCompanyId;

        public OrderPollTask(Order order, String payCompanyId) {
            this.order = order;
            this.payCompanyId = payCompanyId;
        }

        @Override
        public void run() {
            // With a one-minute period, this queries at 0, 1, … 9 minutes, ten times in all, and
            // the eleventh run at 10 minutes stops the poller.
            if (retryCount < 10) {//最多轮询10次
                retryCount++;
                Logger.logInfo("payresult", "orderId=" + order.getOrderNo() + "；isOverTime=" + retryCount);
                queryPaidStatus(order.getOrderNo(), new PayResultCallback() {
                    @Override
                    public void onResult(boolean isPaid) {
                        if (isPaid) {
                            // Stopping first cancels the Timer, so no later run queries and
                            // reports the same payment again.
                            stop();
                            //支付成功，上报到各广告平台
                            if (SdkConfig.serverTrackingOn) {
                                TrackingReporter.reportPayment(order, payCompanyId);
                            }
                            // Each platform has its own off switch: ttAppId "1" turns off AppLog
                            // and ksAppId "1" turns off Kuaishou.
                            if (!StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")) {
                                AppLogReporter.reportPayment(order, payCompanyId);
                            }
                            if (!StringUtils.toSafeString(SdkConfig.ksAppId).equals("1")) {
                                // Kuaishou gets the same two-decimal value as Tracking, here as a
                                // double; for example, 1 × 648 gives 6.48.
                                KuaishouReporter.reportPay(new BigDecimal(order.getAmount() * order.getPrice())
                                        .divide(new BigDecimal(100))
                                        .setScale(2, RoundingMode.HALF_UP).doubleValue());
                            }
                        }
                    }
                });
            } else {
                stop();
            }
        }
    }

    /**
     * Called from the poll task and from the HTTP result callback; a second call finds both fields
     * null and does nothing.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * The first query runs at once (delay 0). Callers need not keep the instance, because the
     * scheduled inner task refers to it and the Timer keeps it reachable until stop.
     */
    public PayResultPoller(Order order, String payCompanyId) {
        pollTask = new OrderPollTask(order, payCompanyId);
        timer.schedule(pollTask, 0, 60000);//间隔一分钟轮询一次订单支付情况
    }


    /**
     * Turns the status body into a boolean: "1" means paid, any other non-empty body means not
     * paid, and a failed request also means not paid. An empty or null body calls nothing. Any
     * exception thrown by the callback, including one from the reporting code, is caught and
     * dropped.
     */
    public static void queryPaidStatus(String orderId, PayResultCallback callback) {
        RequestParams params = new RequestParams(SdkConfig.paymentStatusUrl);
        params.addQueryStringParameter("order_id", orderId);
        HttpClient.request(
                HttpMethod.GET,
                SdkController.getInstance().getActivity(),
                params,
                false,
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                callback.onResult(data.equals("1"));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        callback.onResult(false);
                    }
                });
    }

    /**
     * Reads status and pay_company_id from the JSON reply. A status other than 1 does nothing, and
     * a malformed reply or a missing field is printed and reports nothing.
     */
    public static void handlePayResult(Order order, boolean fromCheck) {
        RequestParams params = new RequestParams(SdkConfig.paymentReportStatusUrl);
        params.addQueryStringParameter(
                "order_id",
                order.getOrderNo());
        HttpClient.request(
                HttpMethod.GET,
                SdkController.getInstance().getActivity(),
                params,
                false,
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status = obj.getInt("status");
                            if (status == 1) {
                                // Without fromCheck, the payment is reported only after the poller
                                // sees paymentStatusUrl answer "1". With fromCheck, it is reported
                                // here at once, under the same gates as the poll task.
                                if (!fromCheck) {
                                    new PayResultPoller(order, obj.getString("pay_company_id"));
                                } else {
                                    if (SdkConfig.serverTrackingOn) {
                                        TrackingReporter.reportPayment(order, obj.getString("pay_company_id"));
                                    }
                                    if (!StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")) {
                                        AppLogReporter.reportPayment(order, obj.getString("pay_company_id"));
                                    }
                                    if (!StringUtils.toSafeString(SdkConfig.ksAppId).equals("1")) {
                                        KuaishouReporter.reportPay(new BigDecimal(order.getAmount() * order.getPrice())
                                                .divide(new BigDecimal(100))
                                                .setScale(2, RoundingMode.HALF_UP).doubleValue());
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                    }
                });
    }

    /**
     * Loads config_trackingio_report into serverTrackingOn. The callback runs only after a
     * successful parse, whatever value was read. On failure it never runs and the flag keeps its
     * old value.
     */
    public static void fetchTrackingConfig(Task callback) {
        RequestParams params = new RequestParams(SdkConfig.reportConfigStatusUrl);
        HttpClient.request(
                HttpMethod.GET,
                SdkController.getInstance().appContext,
                params,
                false,
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            // A missing key, or a value that cannot be read as a boolean, throws
                            // here; that leaves the flag unchanged and skips the callback.
                            boolean status = obj.getBoolean("config_trackingio_report");
                            SdkConfig.serverTrackingOn = status;
                            // A null callback is allowed, and the flag is still stored.
                            if (callback != null) {
                                callback.execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                    }
                });
    }
}
