/*
 * Posts the device identifiers, the login token, the channel ids and the game id as a JSON body to
 * SdkConfig.userOnlineAddUrl, first right away and then every 30 minutes until stop is called. The
 * static timer and task are the shared state: start creates them only when either is missing, and
 * stop cancels and clears both.
 */
package com.ixvilia.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import com.ixvilia.SdkController;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.SdkConfig;

public class DeviceInfoReporter {
    public static Timer timer;
    public static TimerTask task;

    /**
     * Clearing the fields lets a later start build a new Timer, because a cancelled
     * java.util.Timer rejects further schedule calls.
     */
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

    public static void reportDeviceInfo(String url) {
        // Values are read at each run, so an oaid or imei that becomes known later is included in
        // the next report; neither callback uses the response.
        Map<String, String> params = new HashMap<>();
        RequestParams rp = new RequestParams(url);
        params.put("imei", SdkConfig.imei);
        params.put("oaid", SdkConfig.oaid);
        params.put("android_id", SdkConfig.androidId);
        params.put("token", ResourceUtil.getToken());
        params.put("cid", SdkConfig.channelId);
        params.put("ccid", SdkConfig.subChannelId);
        params.put("game_id", SdkConfig.gameId);
        rp.setBodyContent(JsonUtils.toJson(params));
        HttpClient.request(
                HttpMethod.POST,
                SdkController.getInstance().appContext,
                rp,
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                    }
                });
    }

    public static void start() {
        if (timer == null || task == null) {
            timer = new Timer();
            task = new DeviceInfoTask();
            timer.schedule(task, 0, 1000 * 60 * 30);//每30分钟上报一次设备信息
        }
    }

    static class DeviceInfoTask extends TimerTask {

        @Override
        public void run() {
            reportDeviceInfo(SdkConfig.userOnlineAddUrl);
        }
    }


}
