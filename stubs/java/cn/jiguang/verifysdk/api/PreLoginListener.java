package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/** Stand-in for the verification SDK's callback (see JVerificationInterface). */
public interface PreLoginListener {
    void onResult(int code, String content, JSONObject data);
}
