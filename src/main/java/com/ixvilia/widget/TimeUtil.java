/*
 * Turns the clock into yyyyMMdd day keys and counts whole calendar days between the saved
 * registration second and today, measuring both from local midnight.
 */
package com.ixvilia.widget;

import com.se7en.utils.SystemUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates for the daily limits, and the player's registration day from "reg_time" (seconds since
 * 1970, stored at login).
 */
public class TimeUtil {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** today as yyyyMMdd */
    public static String getDateKey() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** calendar days since registration: 0 on the day itself, and when the day is unknown */
    public static int getRegisterDays() {
        String regTime = SystemUtil.getSharedString("reg_time", "");
        if (StringUtils.isEmpty(regTime)) {
            return 0;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        try {
            // Formatting and then parsing back drops the time of day, so registered is the local
            // midnight of the registration day; seconds become milliseconds first.
            long registered = day.parse(day.format(new Date(Long.parseLong(regTime) * 1000))).getTime();
            // Rounding absorbs 23- or 25-hour days around clock changes: midnights two days apart
            // give 172800000 / DAY = 2, and a registration time in the future gives a negative
            // count.
            return (int) Math.round((day.parse(getDateKey()).getTime() - registered) / (double) DAY);
        } catch (ParseException | NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isRegisteredToday() {
        return getRegisterDays() == 0;
    }
}
