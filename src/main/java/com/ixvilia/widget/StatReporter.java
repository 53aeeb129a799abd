/*
 * Sends signed GET requests to SdkConfig.statUrl reporting startup (bt=1) and exit (bt=0), but
 * only for game ids found in fixed comma-separated lists. HttpClient sends them with empty
 * callbacks, so the results are ignored. checkExit ends the process directly for games not in the
 * exit list.
 */
package com.ixvilia.widget;

import com.ixvilia.SdkController;
import com.ixvilia.net.HttpClient;

import java.util.Arrays;

import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 启动与退出统计
 */
public class StatReporter {
    private static String reportGameIds = "1098";

    private static String exitGameIds = "1080,1098";


    public static void reportStartup() {
        // The id must be one of the comma-separated list.
        if (Arrays.asList(reportGameIds.split(",")).contains(SdkConfig.gameId)) {
            reportEvent(1); // 启动
        }

    }



    //退出
    public static void checkExit() {

        // For listed games this method only sends the event and does not exit the process.
        if (Arrays.asList(exitGameIds.split(",")).contains(SdkConfig.gameId)) {
            reportEvent(0); // 退出
        } else {
            System.exit(0);
        }
    }

    public static void reportEvent(int bt) {

        StringBuffer gameStartSb = new StringBuffer();
        gameStartSb.append("bt=");
        gameStartSb.append(bt);
        gameStartSb.append("&");

        gameStartSb.append("gid=");
        gameStartSb.append(SdkConfig.gameId);
        gameStartSb.append("&");

        gameStartSb.append("ot=");
        // Seconds since the epoch, not milliseconds.
        gameStartSb.append(System.currentTimeMillis() / 1000);
        gameStartSb.append("&");

        gameStartSb.append("uid=");
        gameStartSb.append(SdkConfig.userId);

        // The signed text is the query string up to uid with the INFOKEY meta-data appended
        // directly, e.g. "bt=1&gid=1098&ot=…&uid=…" followed by the key. When INFOKEY is absent,
        // getMetaData supplies "1".
        String signText = gameStartSb.toString() + AppInfoUtils.getMetaData(SdkController.getInstance().appContext, "INFOKEY");

        String sign = MD5.md5(signText);

        // sign is appended after signing, so it is not part of its own hash input.
        gameStartSb.append("&");
        gameStartSb.append("sign=");
        gameStartSb.append(sign);

        RequestParams params = new RequestParams(SdkConfig.statUrl + "?" + gameStartSb.toString());
        HttpClient.request(HttpMethod.GET, SdkController.getInstance().appContext, params, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFailure(String msg, int code) {
            }

        });

    }


}
