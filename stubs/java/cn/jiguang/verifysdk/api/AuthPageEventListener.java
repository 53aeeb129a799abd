package cn.jiguang.verifysdk.api;

/** Stand-in for the verification SDK's callback (see JVerificationInterface). */
public interface AuthPageEventListener {
    void onEvent(int cmd, String message);
}
