/*
 * Sends a code request with the account and type as a JSON body. Only when the server answers with
 * success does a 60-second countdown start; it writes the seconds left on the button and restores
 * the original text at the end. The button is disabled as soon as start is called, and a failed
 * request enables it again at once.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Asks the server to text a code to a phone, or to an account's phone, and counts 60 s down on
 * the button, which stays disabled until the count ends. type: 12 log in, 11 reset the password.
 */
public class SmsCodeTimer {
    private final Activity activity;
    private final TextView button;
    private final String account;
    private final int type;
    private final CharSequence label;

    public SmsCodeTimer(Activity activity, TextView button, String account, int type) {
        this.activity = activity;
        this.button = button;
        this.account = account;
        this.type = type;
        // Captured at construction, so onFinish can restore the text the countdown overwrote.
        this.label = button.getText();
    }

    public void start() {
        button.setEnabled(false);
        RequestParams params = new RequestParams(SdkConfig.smsCodeUrl);
        Map<String, String> body = new HashMap<>();
        body.put("account", account);
        body.put("type", String.valueOf(type));
        params.setBodyContent(JsonUtils.mapToJson(body));
        HttpClient.request(HttpMethod.POST, activity, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Created only after success, so a failed request never starts the count; each
                // successful start runs its own timer.
                new CountDownTimer(60 * 1000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up: 59001 ms left shows "60s" and 58999 ms shows "59s".
                        button.setText((millisUntilFinished + 999) / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        button.setText(label);
                        button.setEnabled(true);
                    }
                }.start();
            }

            @Override
            public void onFailure(String errorMsg, int code) {
                // Only the button is restored; its text was never changed, so nothing else needs
                // resetting.
                button.setEnabled(true);
            }
        });
    }
}
