/*
 * Static requests for the timed activity, all sent through HttpClient to addresses from SdkConfig.
 * request fetches the activity, passes it to ActivityWelfareInfo.getInstance and starts a
 * WelfareTimer on SdkController's current activity. submitStatus sends the id read back through
 * getInstance(null), so it relies on request having succeeded first. requestReward posts the
 * chosen index and always answers its callback, with null on failure.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.content.Context;

import com.ixvilia.SdkController;
import com.ixvilia.bean.ActivityReceiveInfo;
import com.ixvilia.bean.ActivityWelfareInfo;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 定时活动的请求: the current activity, its status for this player, and the draw.
 */
public class RewardRequester {

    /**
     * Loads the activity of the category that is open to this player now or later today and, when
     * there is one, times it on the game's screen.
     */
    public static void request(Context context, int category) {
        RequestParams params = new RequestParams(SdkConfig.welfareInfoUrl);
        // The category is sent as a query parameter of the GET request.
        params.addQueryStringParameter("category", category);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // An empty body or an empty JSON object means there is no activity, so nothing is
                // stored and no timer starts.
                if (StringUtils.isEmpty(data) || data.equals("{}")) {
                    return;
                }
                // The parsed info is handed to getInstance, and submitStatus and WelfareDialog
                // later read it back through getInstance(null).
                ActivityWelfareInfo.getInstance(JsonUtils.fromJson(data, ActivityWelfareInfo.class));
                // The timer goes onto whatever activity SdkController holds at the moment the
                // answer arrives.
                new WelfareTimer(SdkController.getInstance().getActivity());
            }

            @Override
            public void onFailure(String errorMsg, int code) {
            }
        });
    }

    /**
     * status 2: the activity starts, and the timer shows its banner, button and countdown;
     * 1: it is over for this player.
     */
    public static void submitStatus(Activity activity, final int status) {
        RequestParams params = new RequestParams(SdkConfig.welfareStatusUrl);
        Map<String, String> body = new HashMap<>();
        // The id comes from the info that request stored, not from a parameter.
        body.put("activity_id", ActivityWelfareInfo.getInstance(null).getId());
        body.put("status", String.valueOf(status));
        // The body is sent as JSON, with the status written as a string, for example "2".
        params.setBodyContent(JsonUtils.mapToJson(body));
        HttpClient.request(HttpMethod.POST, activity, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Only a successful status 2 leads to startWelfare, and only while a WelfareTimer
                // instance exists; status 1 has no follow-up on this side.
                if (status == 2 && WelfareTimer.instance != null) {
                    WelfareTimer.instance.startWelfare();
                }
            }

            @Override
            public void onFailure(String errorMsg, int code) {
            }
        });
    }

    /**
     * Draws at the chosen index; a failed request reaches the callback as null (no prize).
     */
    public static void requestReward(Activity activity, String activityId, int index, final WelfareTimer.RewardCallback callback) {
        RequestParams params = new RequestParams(SdkConfig.welfareRewardUrl);
        Map<String, String> body = new HashMap<>();
        body.put("activity_id", activityId);
        body.put("index", String.valueOf(index));
        params.setBodyContent(JsonUtils.mapToJson(body));
        HttpClient.request(HttpMethod.POST, activity, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // The parsed result goes to the callback as it is; RewardDialog treats an empty
                // prize_id as no prize.
                callback.onReceive(JsonUtils.fromJson(data, ActivityReceiveInfo.class));
            }

            @Override
            public void onFailure(String errorMsg, int code) {
                // A failed request answers the callback with null.
                callback.onReceive(null);
            }
        });
    }
}
