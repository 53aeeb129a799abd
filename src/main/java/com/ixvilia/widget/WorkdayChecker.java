/*
 * Decides whether the current time is between 20:00 and 21:00 on an allowed day and reports the
 * answer through WorkdayCallback. Friday, Saturday and Sunday count directly; other days ask a
 * remote holiday service about today's date. Each positive answer also schedules a timer that
 * posts message 265 to SdkController at 21:00 today. timer and timerTask are shared static state,
 * and each scheduling cancels the previous timer.
 */
package com.ixvilia.widget;

import com.ixvilia.SdkController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class WorkdayChecker {
    public interface WorkdayCallback {
        void onWorkdayResult(boolean isWorkday);
    }

    /**
     * Static so that a later scheduling can cancel a timer that is still pending.
     */
    private static Timer timer;
    private static TimerTask timerTask;

    private static void checkWorkdayOnline(final WorkdayCallback callback) {
        // scheduleDailyTask parses the same date key with the pattern yyyyMMdd.
        final String API_URL = "https://api.apihubs.cn/holiday/get?field=workday&date="+TimeUtil.getDateKey();

        RequestParams params = new RequestParams(API_URL);
        org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsDataArr = jsonObject.getJSONObject("data").getJSONArray("list");
                    // Reads data.list[0].workday. An empty list, a JSON error and a network error
                    // all report false; a cancelled request reports nothing.
                    if (jsDataArr!=null && jsDataArr.length() >= 1){
                        JSONObject jsDataObj = jsDataArr.getJSONObject(0);
                        int daySuit = jsDataObj.getInt("workday");
                        // Only the value 2 counts as positive; any other value reports false.
                        if (daySuit == 2) {
                            callback.onWorkdayResult(true);
                            //开启定时器，在今天21:00发送消息
                            scheduleDailyTask();
                        }else {
                            callback.onWorkdayResult(false);
                        }
                    }else {
                        callback.onWorkdayResult(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onWorkdayResult(false);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onWorkdayResult(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }

    public static void checkWorkday(final WorkdayCallback callback) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        //仅在20:00到21:00之间检查
        if (currentHour >= 20 && currentHour<21) {

            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY) {
                callback.onWorkdayResult(true);
                //开启定时器，在今天21:00发送消息
                scheduleDailyTask();
            } else {
                checkWorkdayOnline(callback);
            }
        } else {
            callback.onWorkdayResult(false);
        }
    }
    /**
     * 开启定时器，在当天21:00发送消息
     */

    private static void scheduleDailyTask() {
        try {
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            String endText = TimeUtil.getDateKey()  + " 21:00:00";
            Date end = format.parse(endText);
            // Delay in ms until 21:00 today, at most 3,600,000 inside the window. A negative delay
            // makes schedule throw, which the catch below absorbs.
            long time = end.getTime() - now.getTime();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling after the post stops the timer, so the message is sent once.
                    SdkController.getInstance().postEmptyMessage(265);
                    if (timer!= null) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            // The 100,000,000 ms period is never reached, because the task cancels the timer on
            // its first run.
            timer.schedule(timerTask, time, 1000* 100000);
        } catch (Exception e ){
            e.printStackTrace();
        }

    }
}
