package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tracking ad-platform SDK, which no registry serves: it records the calls it gets. */
public class Tracking {
    public static final List<String> calls = new ArrayList<>();

    public static void setDebugMode(boolean debug) {
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channel) {
        calls.add("init " + appKey + " " + channel);
    }

    public static void setRegisterWithAccountID(String accountId) {
        calls.add("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        calls.add("login " + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currency, float amount) {
        calls.add("payment " + transactionId + " " + paymentType + " " + currency + " " + amount);
    }

    public static void exitSdk() {
        calls.add("exit");
    }
}
