package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Stand-in for the AppLog SDK's game events (see AppLog): it records them in AppLog.calls. */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.calls.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.calls.add("purchase " + id + " " + count + " " + channel + " " + currency + " " + amount);
    }
}
