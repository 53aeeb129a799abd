/*
 * startTimer always cancels any pending tick before it makes a new Handler, so only one chain of
 * ticks runs at a time. Both methods share the handler field, and cancelTimer does nothing before
 * the first start.
 */
package com.ixvilia.widget;

import android.os.Handler;
import android.os.Looper;

import com.ixvilia.login.ResourceUtil;

/**
 * Counts the play time of SdkConfig.ageLimit in minutes on the main thread: each minute adds
 * one, saves it and lets the age limit check it; the count stops once the check has acted.
 */
public class TimerManager {
    private static final long MINUTE = 60 * 1000L;
    private static Handler handler;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AgeLimit ageLimit = SdkConfig.ageLimit;
            // With no age limit the chain stops for good; it does not wait for one to appear.
            if (ageLimit == null) {
                return;
            }
            ageLimit.setDuration(ageLimit.getDuration() + 1);
            ResourceUtil.saveAgeLimit(ageLimit);
            // A true result ends the chain with no repost, so counting resumes only after another
            // startTimer.
            if (!ageLimit.checkRealName()) {
                handler.postDelayed(this, MINUTE);
            }
        }
    };

    public static void startTimer() {
        cancelTimer();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(tick, MINUTE);
    }

    public static void cancelTimer() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }
}
