/*
 * Runs the WeChat sign-in and account-binding flow for the SDK, with all state held in static
 * fields. `appId` and `appSecret` must be set before `init` creates and registers `api`.
 * `authorize` then sends a SendAuth request and shows a loading indicator. WeChat's reply reaches
 * `handleWxIntent`, which passes it to `eventHandler`. On success, three chained GET requests turn
 * the code into an access token, validate that token, and fetch the user's unionid. The unionid
 * then either logs into the game server (when `ResourceUtil.loginType` is 1) or is bound to the
 * current account.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkController;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.binding.BindStatusView;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeChatAuth {

    /**
     * Null until `init` runs; `authorize` and `handleWxIntent` dereference it, so `init` must be
     * called first.
     */
    public static IWXAPI api;
    /**
     * The last activity given to `handleWxIntent`; `eventHandler` finishes it after each response.
     */
    private static Activity activity;
    /**
     * Set by `init` and used as the context for the game-server requests in `loginWithUnionId` and
     * `bindAccount`.
     */
    private static Context context;
    /**
     * Stored by `authorize` and later passed to `ResourceUtil.processLoginResult` when the WeChat
     * login succeeds; each `authorize` call replaces it.
     */
    public static BaseCallBack  callback;
    /**
     * Read when `init` runs and again each time `fetchAccessToken` builds its URL, so a value
     * assigned after `init` affects only the token request.
     */
    public static String appId = "";
    public static String appSecret = "";
    //new IWXAPIEventHandler() 在此回调
    private static  IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }
        @Override
        public void onResp(BaseResp baseResp) {
            // 拉起小程序的回调
            if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
                     if(activity!=null&&!activity.isFinishing()){
                             activity.finish();
                     }
                   return;

             }
            // Denied and unknown results report a login failure, and a cancel reports a
            // cancellation. Both dismiss the loading indicator; the `ERR_OK` branch leaves it
            // showing until the token exchange finishes.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                    SdkController.getInstance().onLoginFailed();
                    HttpClient.dismissLoading();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                    SdkController.getInstance().loginCancel();
                    HttpClient.dismissLoading();
                    break;
                case BaseResp.ErrCode.ERR_OK://用户同意
                    // This cast assumes every remaining response came from the SendAuth request
                    // that `authorize` sent.
                    String code = ((SendAuth.Resp) baseResp).code;
                    fetchAccessToken(code);
                    break;
                default:
                    SdkController.getInstance().onLoginFailed();
                    HttpClient.dismissLoading();
                    break;
            }
            // The activity is finished whatever the outcome; the network chain that was started
            // continues without it.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    //申请授权
    public static void  authorize(Activity context, int type,BaseCallBack callBack){
        callback = callBack;
        final SendAuth.Req req = new SendAuth.Req();
        // `ResourceUtil.loginType` is read in the userinfo callback: 1 leads to
        // `loginWithUnionId`, and any other value leads to `bindAccount`.
        ResourceUtil.loginType = type;
        // The `snsapi_userinfo` scope is what lets the later `sns/userinfo` call return the user's
        // profile fields.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        // The loading indicator is shown only when WeChat accepted the request. If `sendReq`
        // returns false, nothing further happens and `callBack` is never invoked.
        boolean isSuccess = api.sendReq(req);
         if(isSuccess){
          HttpClient.showLoading(true,context);
         }
    }

    public static void init(Context context){
        WeChatAuth.context = context;
        // The third argument asks the SDK to check the app signature. Registration success is only
        // logged; a failed registration is not reported.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        if(api.registerApp(appId)){
            Logger.logInfo("init","success");
        }
    }

    public static void handleWxIntent(Intent intent, Activity activity) {
          WeChatAuth.activity = activity;
          // `setIntent` makes later `getIntent()` calls on the activity return this WeChat intent
          // before the SDK dispatches it.
          activity.setIntent(intent);
          api.handleIntent(intent,eventHandler);
    }

    private static void fetchAccessToken(String code){
        // The OAuth code-for-token exchange. The code comes from a successful `SendAuth` response,
        // and `appId` and `appSecret` are read at this moment.
        String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
        RequestParams params = new RequestParams(accessTokenUrl);
        // xUtils calls `onFinished` after `onSuccess` or `onError`, so the loading indicator is
        // dismissed here even while the follow-up requests are still running.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                handleAccessToken(data);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkController.getInstance().onLoginFailed();
                HttpClient.dismissLoading();
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() {
                HttpClient.dismissLoading();
            }
        });
    }

    private static void handleAccessToken(String tokenData){
        // An empty body ends the chain here with no callback to the SDK controller.
        if(tokenData.equals("")){
            return;
        }
        try {
            JSONObject tokenObj = new JSONObject(tokenData);
            // `getString` throws if any of these four keys is absent (for example, in an error
            // reply), and that path reports a login failure through the outer catch.
            final String accessToken = tokenObj.getString("access_token");
            String refreshToken = tokenObj.getString("refresh_token");
            final String openId = tokenObj.getString("openid");
            String scope = tokenObj.getString("scope");

            // Checks that the fresh token is valid for this `openid`; only an `errmsg` of exactly
            // "ok" continues to the userinfo request.
            String checkTokenUrl = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid="+ openId;

            RequestParams params = new RequestParams(checkTokenUrl);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject dataObj =  new JSONObject(data);
                        if(dataObj.getString("errmsg").equals("ok")){
                            String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken+ "&openid=" + openId;
                            RequestParams params = new RequestParams(getUserInfoUrl);
                            x.http().get(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject userObj = new JSONObject(data);
                                        // A missing `unionid` throws `JSONException`, which is
                                        // reported as a login failure.
                                        String unionId = userObj.getString("unionid");
                                        if(ResourceUtil.loginType==1){
                                            loginWithUnionId(unionId, openId, accessToken);
                                        }else {
                                            bindAccount(unionId);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        SdkController.getInstance().onLoginFailed();
                                    }
                                }
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    SdkController.getInstance().onLoginFailed();
                                }
                                @Override
                                public void onCancelled(CancelledException cex) { }

                                @Override
                                public void onFinished() { }
                            });
                        }else{
                            SdkController.getInstance().onLoginFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkController.getInstance().onLoginFailed();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    SdkController.getInstance().onLoginFailed();
                }
                @Override
                public void onCancelled(CancelledException cex) { }
                @Override
                public void onFinished() { }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            SdkController.getInstance().onLoginFailed();
        }
    }

    private static void loginWithUnionId(final String unionId, String openId, String accessToken) {
        // Sends the WeChat identifiers together with the game and channel ids from `SdkConfig` as
        // query parameters.
        RequestParams params = new RequestParams(SdkConfig.wxLoginUrl);
        params.addQueryStringParameter("unionid", unionId);
        params.addQueryStringParameter("open_id", openId);
        params.addQueryStringParameter("access_token", accessToken);
        params.addQueryStringParameter("game_id", SdkConfig.gameId);
        params.addQueryStringParameter("cid", SdkConfig.channelId);
        params.addQueryStringParameter("ccid", SdkConfig.subChannelId);

        HttpClient.request(HttpMethod.GET, context, params,false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                       // The server result is tagged with `method` "WeChat" and an empty
                       // `password` before `ResourceUtil.processLoginResult` handles it with the
                       // callback saved by `authorize`.
                       JSONObject jsonObject = JsonUtils.parseJsonObject(data);
                       jsonObject.put("method","WeChat");
                       jsonObject.put("password","");
                       ResourceUtil.processLoginResult(callback,jsonObject);
                       HttpClient.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    SdkController.getInstance().onLoginFailed();
                    HttpClient.dismissLoading();
                }
            }
            @Override
            public void onFailure(String errorInfo, int errorCode) {
                SdkController.getInstance().onLoginFailed();
                HttpClient.dismissLoading();
            }
        });
    }

    /**
     * Posts the unionid as a JSON body with `auth_type` "wx". On success the unionid is stored in
     * `SetUpInfo` and the bind status text is refreshed; a failure only dismisses the loading
     * indicator.
     */
    private static void bindAccount(final String unionId){
        RequestParams params = new RequestParams(SdkConfig.bindThirdUrl);
        Map<String,String> map = new HashMap<>();
        map.put("unionid",unionId);
        map.put("auth_type","wx");
        params.setBodyContent(JsonUtils.mapToJson(map));
        HttpClient.request(HttpMethod.POST,context,params,false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                SdkController.getInstance().showToast("绑定成功");
                SetUpInfo.getInstance().setWechat(unionId);
                BindStatusView.refreshBindText();
                HttpClient.dismissLoading();
            }
            @Override
            public void onFailure(String errorInfo, int errorCode) {
                HttpClient.dismissLoading();
            }
        });
    }
}
