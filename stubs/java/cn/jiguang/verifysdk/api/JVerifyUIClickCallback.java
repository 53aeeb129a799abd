package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/** Stand-in for the verification SDK's callback (see JVerificationInterface). */
public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
