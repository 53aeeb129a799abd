/*
 * Tells whether today's date matches the day stored under "today" in the today_info preferences.
 * The date is formatted yyyy-MM-dd in the default time zone, and today is written back whenever
 * the method returns false. The first call on a new day returns false and later calls that day
 * return true.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvilia.SdkController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyRecordChecker
{
    /**
     * This is evaluated when the class loads, so SdkController's appContext must already be set
     * before first use.
     */
    private static SharedPreferences prefs = SdkController.getInstance().appContext.getSharedPreferences("today_info", Context.MODE_PRIVATE);

    private static String dateKey = "today";

    public static boolean isTodayRecorded()
    {
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(new Date());
        String recordedDay = prefs.getString(dateKey, "");
        if (StringUtils.isEmpty(recordedDay))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(dateKey, today);
            editor.commit();
            Logger.logInfo("刚开始，记录当天时间和清空当天数据", today);
            return false;
        }
        if (recordedDay.equals(today))
        {
            Logger.logInfo("还在当天，请继续", today);
            return true;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(dateKey, today);
        editor.commit();
        Logger.logInfo("记录当天时间和清空当天账号", today);
        return false;
    }
}
