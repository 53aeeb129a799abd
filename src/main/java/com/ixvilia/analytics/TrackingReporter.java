/*
 * Wraps the Tracking SDK: init starts it with the manifest key and the channel, and the other
 * methods report exit, login, registration and payment for SdkConfig.userId. Registration and
 * payment are also copied to a remote log via ServerApi. AnalyticsFacade and PayResultPoller check
 * serverTrackingOn before init, registration and payment, but reportLogin is called without that
 * check.
 */
package com.ixvilia.analytics;

import android.app.Application;

import com.reyun.tracking.sdk.Tracking;
import com.ixvilia.bean.Order;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * zzsdk游戏数据分析
 */
public class TrackingReporter {


    /**
     * Every method here acts only when trackingKey is non-empty and not "1". An empty switch
     * leaves Tracking off entirely, including init.
     */
    public static void exit() {
        if(!StringUtils.isEmpty(SdkConfig.trackingKey)) {
            if(SdkConfig.trackingKey.equals("1")){
                return;
            }
            Tracking.exitSdk();
        }
    }


    public static void init(Application application) {
        if(!StringUtils.isEmpty(SdkConfig.trackingKey)){
            if(SdkConfig.trackingKey.equals("1")){
                return;
            }
            Tracking.setDebugMode(true);
            // The key comes from the manifest meta-data TRACKINGKEY, and the channel from the
            // channelId and subChannelId set by loadChannel.
            Tracking.initWithKeyAndChannelId(application, AppInfoUtils.getMetaData(application, "TRACKINGKEY"), SdkConfig.channelId+"_"+SdkConfig.subChannelId);
        }

    }

    public static void reportPayment(Order order,String payCompanyId) {
        if(!StringUtils.isEmpty(SdkConfig.trackingKey)){
            if(SdkConfig.trackingKey.equals("1")){
                return;
            }
            String payType = AnalyticsFacade.getPayType(payCompanyId);
            // Turns amount × price into a two-decimal float by dividing by 100: 1 × 648 gives 6.48
            // and 2 × 650 gives 13.00. The exact divide cannot throw, because an integer divided
            // by 100 always ends within two decimals.
            float money = new BigDecimal(order.getAmount()*order.getPrice())
                    .divide(new BigDecimal(100))
                    .setScale(2, RoundingMode.HALF_UP)
                    .floatValue();
            // The order number serves as the transaction id, and the currency is fixed as CNY.
            Tracking.setPayment(order.getOrderNo(), payType, "CNY", money);
            ServerApi.sendRemoteLog("userId="+SdkConfig.userId+"&ext="+order.getOrderNo()+"&_paymenttype="+payType+"&&money="+money+"&report=tracking&eventType=pay");
        }
    }

    public static void reportLogin() {
        if(!StringUtils.isEmpty(SdkConfig.trackingKey)) {
            if(SdkConfig.trackingKey.equals("1")){
                return;
            }
            Tracking.setLoginSuccessBusiness(SdkConfig.userId);
        }
    }

    public static void reportRegister() {
        if(!StringUtils.isEmpty(SdkConfig.trackingKey)) {
            if(SdkConfig.trackingKey.equals("1")){
                return;
            }
            // The registration is keyed by SdkConfig.userId, so that id needs to be set before
            // AnalyticsFacade.reportRegister reaches this point.
            Tracking.setRegisterWithAccountID(SdkConfig.userId);
            ServerApi.sendRemoteLog("userId="+SdkConfig.userId+"&report=tracking&eventType=register");
        }

    }
}
