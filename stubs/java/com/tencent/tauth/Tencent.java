package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK, which no registry serves. login asks for nothing: it remembers
 * the request, and the QQ app's answer comes back through the game's onActivityResult, whose
 * result Intent carries the answer as extras (ret, openid, access_token, expires_in, or
 * error_code and error_msg; RESULT_CANCELED is a cancel).
 */
public class Tencent {
    private static boolean loginRequested;
    private String openId;
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        loginRequested = true;
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (!loginRequested || listener == null) {
            return false;
        }
        loginRequested = false;
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int error = data.getIntExtra("error_code", 0);
        if (error != 0) {
            listener.onError(new UiError(error, data.getStringExtra("error_msg")));
            return true;
        }
        JSONObject result = new JSONObject();
        Bundle extras = data.getExtras();
        try {
            for (String key : extras.keySet()) {
                result.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
            return true;
        }
        listener.onComplete(result);
        return true;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
