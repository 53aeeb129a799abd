/*
 * Checks a player's name and ID number and posts them to the real-name endpoint. The typed values
 * are stored through SystemUtil first; the checks run locally, and only valid input is sent as a
 * JSON body whose keys come from SdkConfig. A successful answer calls the caller's callback, and a
 * failure does nothing.
 */
package com.ixvilia.widget;

import android.app.Activity;

import com.se7en.utils.SystemUtil;
import com.ixvilia.SdkController;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 提交实名认证
 */
public class RealnameHelper {
    public interface RealnameCallback {
        void onSuccess();
    }

    /**
     * The typed values are kept first, so a reopened dialog shows them; an empty name or an ID
     * card that IdCardValidator rejects is refused with a toast and nothing is sent.
     */
    public static void submitRealname(Activity activity, String name, String idCard, final RealnameCallback callback) {
        SystemUtil.setSharedString("realnameing", name);
        SystemUtil.setSharedString("idcarding", idCard);
        // A name of only spaces counts as empty; the name sent is trimmed too, while the copy
        // stored above keeps its spaces.
        if (StringUtils.isEmpty(name.trim())) {
            SdkController.getInstance().showToast("请输入真实姓名");
            return;
        }
        if (!IdCardValidator.isValid(idCard)) {
            SdkController.getInstance().showToast("请输入正确的身份证号");
            return;
        }
        RequestParams params = new RequestParams(SdkConfig.realnameUrl);
        Map<String, String> body = new HashMap<>();
        body.put(SdkConfig.realnameType, name.trim());
        // The ID number is sent exactly as typed, without trimming.
        body.put(SdkConfig.idcardType, idCard);
        params.setBodyContent(JsonUtils.mapToJson(body));
        HttpClient.request(HttpMethod.POST, activity, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errorMsg, int code) {
            }
        });
    }
}
