/*
 * Drives the AppLog SDK: init configures and starts it, and onResume and onPause forward page
 * lifecycle. reportRegister and reportPayment send game events through GameReportHelper and copy
 * them to a remote log via ServerApi. loadChannel fills SdkConfig.channelId and subChannelId,
 * which init joins into the AppLog channel, so loadChannel has to run before init for that channel
 * to be set.
 */
package com.ixvilia.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.ixvilia.bean.Order;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

/**
 * Every method returns at once when ttAppId is "1". ttAppId is also used as the AppLog app id.
 */
public class AppLogReporter {


    public static void onPause(Activity activity) {
        if(StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")){
            return;
        }
        AppLog.onPause(activity);
    }

    public static void init(Application application) {
        if(StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")){
            return;
        }
        // The channel is channelId + "_" + subChannelId, e.g. "abc_def"; if neither field has been
        // set, Java string joining gives "null_null".
        final InitConfig config = new InitConfig(SdkConfig.ttAppId, SdkConfig.channelId+"_"+SdkConfig.subChannelId);
        config.setUriConfig(0); //设置服务区域, 0: 中国, 1: 美国
        config.setImeiEnable(false); //不采集IMEI
        config.setAutoTrackEnabled(true); //自动追踪用户启动应用和页面访问事件
        config.setEnablePlay(true); //字节跳动游戏模块开关, true: 设置上报游戏事件需要
        config.setAbEnable(true); //字节跳动AB(实验)模块开关, true: 设置使用AB模块
        config.setAutoStart(true); //设置初始化后自启动
        AppLog.setEncryptAndCompress(true);//设置加密和压缩
        AppLog.init(application, config);
    }

    public static void loadChannel(Context context) {
        String channel = HumeSDK.getChannel(context);

        // A HumeSDK channel is used only when it has exactly two "_"-separated parts, e.g.
        // "abc_def". An empty, null or other-shaped value falls through to
        // KuaishouReporter.loadChannel, which reads its own channel and uses "aaa_bbb" as the last
        // resort.
        if (TextUtils.isEmpty(channel) || channel.split("_").length != 2) {

        } else {
            SdkConfig.channelId = channel.split("_")[0];
            SdkConfig.subChannelId = channel.split("_")[1];
            return;
        }

        KuaishouReporter.loadChannel(context);
    }


    public static void reportPayment(Order order,String payCompanyId) {
        if(StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")){
            return;
        }
        String productId = "" + order.getGoodsId();
        String orderId = "" + order.getGoodsId();
        String payType = "gift";
        String currency = "¥";  //人民币
        Boolean revenue = true; //true: 表示充值, 消耗或者聚合支付渠道出的货币, false: 表示聚合支付的收入
        String transaction = AnalyticsFacade.getPayType(payCompanyId);
        // Integer division truncates: amount 3 and price 199 give 597 / 100 = 5. This value is the
        // last purchase argument and the money field of the remote log.
        int events =order.getAmount() * order.getPrice()/100;
        GameReportHelper.onEventPurchase(payType, productId, orderId, order.getAmount(),  transaction,
                currency, revenue, events);
        ServerApi.sendRemoteLog("userId="+SdkConfig.userId+"&ext="+order.getOrderNo()+"&_paymenttype="+transaction+"&money="+events+"&report=toutiao&eventType=pay");
    }

    public static void reportRegister(String method, boolean success) {
        if(StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")){
            return;
        }
        GameReportHelper.onEventRegister(method, success);
        ServerApi.sendRemoteLog("userId="+SdkConfig.userId+"&report=toutiao&eventType=register");
    }


    public static void onResume(Activity activity) {
        if(StringUtils.toSafeString(SdkConfig.ttAppId).equals("1")){
            return;
        }
        AppLog.onResume(activity);
    }
}
