/*
 * Drives QQ login and QQ binding. login records the caller's callback, context and mode, then
 * starts the Tencent SDK login, whose result reaches handleLoginResult through qqLoginListener.
 * handleLoginResult stores the open id and token on the shared Tencent instance and asks the QQ
 * graph service for the union id. Depending on ResourceUtil.loginType, it then either logs in with
 * that id against the SDK server or binds it to the signed-in account. appId must be set before
 * init, and init must run before login, since everything here uses the static tencent instance.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.Tencent;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkController;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.binding.BindStatusView;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * QQ登录与绑定
 */

public class TencentConstants {
    /**
     * Set by login and read when the server login succeeds, so a second login started before the
     * first finishes replaces the first caller's callback.
     */
    private static BaseCallBack callback;
    public static String appId = "";
    private static Context context;
    public static Tencent tencent;

    /**
     * type 1 means login and any other value means binding, as tested in handleLoginResult; the
     * loading indicator shown here is dismissed by the graph request or by fail().
     */
    public static void login(Activity activity, int type, final BaseCallBack callback) {
        TencentConstants.callback = callback;
        TencentConstants.context = activity;
        ResourceUtil.loginType = type;
        tencent.login(activity, "all", qqLoginListener);
        HttpClient.showLoading(true, activity);
    }

    /**
     * @param context Tencent 为QQ api 核心API类，通过该类调用SDK的相关接口
     */
    public static void init(Context context) {
        tencent = Tencent.createInstance(appId, context);
    }

    public static QqLoginListener qqLoginListener = new QqLoginListener() {
        @Override
        protected void handleResult(JSONObject result) {
            super.handleResult(result);
            // Passes the callback stored by the most recent login call.
            handleLoginResult(result, callback);
        }
    };


    /**
     * 处理qq登录结果
     *
     * @param result
     */
    public static void handleLoginResult(JSONObject result, final BaseCallBack callback) {
        try {
            // A non-zero ret, or a missing openid, access_token or expires_in field (getString
            // throws), ends in fail().
            if (result.getInt("ret") == 0) {
                String openId = result.getString("openid");
                String accessToken = result.getString("access_token");
                String expires = result.getString("expires_in");
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, expires);
                RequestParams params = new RequestParams("https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        // The reply wraps the JSON in a callback wrapper. Cutting from the first
                        // "{" up to the last ");" leaves the object plus a trailing space, which
                        // JSONObject accepts; for example, callback( {"unionid":"x"} ); yields
                        // {"unionid":"x"} followed by a space.
                        if (json.startsWith("callback( ") && json.endsWith(" );")) {
                            String responseJson = json.substring(json.indexOf("{"), json.lastIndexOf(");"));
                            try {
                                JSONObject jsObj = new JSONObject(responseJson);
                                String unionId = jsObj.getString("unionid");
                                // getString throws when unionid is absent, and an empty value is
                                // rejected here; both end in fail().
                                if (!unionId.equals("")) {
                                    if (ResourceUtil.loginType == 1) loginByUnionId(unionId);
                                    else bindQq(unionId);
                                } else {
                                    fail();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fail();
                            }
                        } else {
                            fail();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        SdkController.getInstance().showToast("请求失败，请检查网络连接是否正常！");
                        HttpClient.dismissLoading();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success or error, so the loading indicator
                        // is hidden as soon as this request ends, even while the follow-up login
                        // or bind request is still running.
                        HttpClient.dismissLoading();
                    }


                    private void bindQq(String unionId) {
                        // Posts the union id with auth_type qq. On success it records the union id
                        // in SetUpInfo and refreshes the binding text; a failure only hides the
                        // loading indicator and never calls fail().
                        RequestParams params = new RequestParams(SdkConfig.bindThirdUrl);
                        Map<String, String> requestParams = new HashMap<>();
                        requestParams.put("unionid", unionId);
                        requestParams.put("auth_type", "qq");
                        params.setBodyContent(JsonUtils.mapToJson(requestParams));
                        HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                SdkController.getInstance().showToast("绑定成功");
                                SetUpInfo.getInstance().setQq(unionId);
                                BindStatusView.refreshBindText();
                                HttpClient.dismissLoading();
                            }

                            @Override
                            public void onFailure(String s, int errorCode) {
                                HttpClient.dismissLoading();
                            }
                        });
                    }

                    private void loginByUnionId(String unionId) {
                        // Sends the union id, the QQ open id and token, and the game and channel
                        // ids from SdkConfig as query parameters.
                        RequestParams params = new RequestParams(SdkConfig.qqLoginUrl);
                        params.addQueryStringParameter("unionid", unionId);
                        params.addQueryStringParameter("open_id", tencent.getOpenId());
                        params.addQueryStringParameter("access_token", tencent.getAccessToken());
                        params.addQueryStringParameter("game_id", SdkConfig.gameId);
                        params.addQueryStringParameter("cid", SdkConfig.channelId);
                        params.addQueryStringParameter("ccid", SdkConfig.subChannelId);
                        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = JsonUtils.parseJsonObject(result);
                                    // processLoginResult reads method and password with getString,
                                    // which throws on a missing key, so both are added here. The
                                    // empty password also makes saveAccount keep any password
                                    // already stored for that login name.
                                    jsonObject.put("method", "QQ");
                                    jsonObject.put("password", "");
                                    ResourceUtil.processLoginResult(TencentConstants.callback, jsonObject);
                                    HttpClient.dismissLoading();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    fail();
                                }
                            }

                            @Override
                            public void onFailure(String s, int errorCode) {
                                fail();
                            }
                        });
                    }
                });

            } else {
                // 登录返回失败
                fail();
            }
        } catch (Exception e) {
            fail();
        }
    }

    /**
     * Reports a login failure to SdkController and hides the loading indicator. Every error in the
     * QQ flow except a failed bind request ends here, including flows started for binding.
     */
    public static void fail() {
        SdkController.getInstance().onLoginFailed();
        HttpClient.dismissLoading();
    }
}
