/*
 * Turns QQ SDK callbacks into login outcomes: a non-empty JSON result goes to handleResult, which
 * does nothing here, while a null or empty result reports login failure. Cancel and error are
 * forwarded only when ResourceUtil.loginType is 1, the error as code 2 with the QQ error code
 * appended.
 */
package com.ixvilia.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixvilia.SdkController;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {

    protected void handleResult(JSONObject result) {
    }

    @Override
    public void onCancel() {
        if (ResourceUtil.loginType == 1) {
            SdkController.getInstance().loginCancel();
        }
    }

    @Override
    public void onComplete(Object obj) {
        if (obj != null) {
            JSONObject jo = (JSONObject) obj;
            if (jo.length() != 0) {
                handleResult(jo);
                return;
            }
        }
        SdkController.getInstance().onLoginFailed();
    }

    @Override
    public void onError(UiError uiError) {
        if (ResourceUtil.loginType == 1) {
            SdkController.getInstance().getCallBack().failed(2, "登录失败" + uiError.errorCode);
        }
    }
}
