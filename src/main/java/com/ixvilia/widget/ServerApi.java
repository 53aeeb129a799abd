/*
 * Static calls that send SDK requests to the backend and push the replies into shared global
 * state: SdkConfig fields and the Tips, GiftInfo, SetUpInfo and LeftDialogInfo holders. Almost
 * every call goes through HttpClient.request with an anonymous callback, while a few use the
 * xUtils client directly. initSdk initialises xUtils and sets the platform id that later requests
 * send as pid. A successful login fans out into the tips, settings, left-dialog, gift-list and
 * third-party loads and then the real-name check. That check in turn builds and stores the
 * age-limit state.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.se7en.utils.SystemUtil;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkController;
import com.ixvilia.SdkCore;
import com.ixvilia.TimedActivity.RewardRequester;
import com.ixvilia.TimedActivity.WelfareTimer;
import com.ixvilia.analytics.AnalyticsFacade;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.login.TencentConstants;
import com.ixvilia.login.WeChatAuth;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.binding.BindStatusBase;
import com.ixvilia.dialog.ImageAdDialog;
import com.ixvilia.dialog.NoticeController;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.manager.SdkManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * API服务类
 */
public class ServerApi {
    /**
     * Counts failed version checks in initSdk across all calls; it is never reset here, so once it
     * passes 1 every later initSdk skips the network check.
     */
    private static int retryCount;
    final private static String[] eventTypes = {"activate","register","payment"};//"activate" 激活；"register" 注册；"payment" 支付；

    public interface ResultCallback {
        void onResult(String json);
    }

    /**
     * Maps a tip index to its endpoint: 0 is the VIP reward count, 1 the gift count built from the
     * game base URL and game id, 2 the community hints; any other index, such as 3, falls back to
     * the VIP URL.
     */
    private static String getUrlByType(int i) {
        if (i == 0) {
            return SdkConfig.vipRewardCountUrl;
        } else if (i == 1) {
            return SdkConfig.gameBaseUrl + SdkConfig.gameId + SdkConfig.giftCountPath;
        } else if (i == 2) {
            return SdkConfig.momentHintUrl;
        }
        return SdkConfig.vipRewardCountUrl;
    }

    /** 构造并签名用户信息 URL */
    public static String buildSignedUserUrl(String uid, String gid, GUserinfo u) {
        // Only these five fields, in this fixed order, are covered by the signature; the server
        // must rebuild the same string, so reordering or adding a field here changes every sign
        // value.
        String param = new StringBuilder("gid=").append(gid)
                .append("&glevel=")
                .append(Uri.encode(u.getGlevel()))
                .append("&rname=")
                .append(Uri.encode(u.getRname()))
                .append("&sid=")
                .append(Uri.encode(u.getSid()))
                .append("&uid=")
                .append(uid).toString();
        // Fields that always travel but are left out of the signature; vs is hard-coded to the
        // same 166 used by initSdk and login.
        String unsignedParam = new StringBuilder()
                .append("&relevel=")
                .append(Uri.encode(u.getRelevel()))
                .append("&fightvalue=")
                .append(Uri.encode(u.getFightvalue()))
                .append("&viplevel=")
                .append(Uri.encode(u.getViplevel()))
                .append("&onlinetime=")
                .append(Uri.encode(u.getOnlinetime()))
                .append("&vs=")
                .append("166")
                .toString();
        // Each optional field is appended only when non-empty, so absent data is omitted rather
        // than sent as an empty value.
        StringBuilder sb = new StringBuilder(unsignedParam);
        if (!StringUtils.isEmpty(u.getRole_id())) {
            sb.append("&role_id=").append(Uri.encode(u.getRole_id()));
        }
        if (!StringUtils.isEmpty(u.getsName())) {
            sb.append("&sName=").append(Uri.encode(u.getsName()));
        }
        if (!StringUtils.isEmpty(u.getGameBalanceParams())) {
            sb.append("&gameBalanceParams=").append(Uri.encode(u.getGameBalanceParams()));
        }
        if (!StringUtils.isEmpty(u.getPartyId())) {
            sb.append("&partyId=").append(Uri.encode(u.getPartyId()));
        }
        if (!StringUtils.isEmpty(u.getPartyName())) {
            sb.append("&partyName=").append(Uri.encode(u.getPartyName()));
        }
        if (!StringUtils.isEmpty(u.getPartyRoleName())) {
            sb.append("&partyRoleName=").append(Uri.encode(u.getPartyRoleName()));
        }
        if (!StringUtils.isEmpty(u.getProfessionId())) {
            sb.append("&professionId=").append(Uri.encode(u.getProfessionId()));
        }
        if (!StringUtils.isEmpty(u.getProfessionName())) {
            sb.append("&professionName=").append(Uri.encode(u.getProfessionName()));
        }
        if (!StringUtils.isEmpty(u.getProfessionGender())) {
            sb.append("&professionGender=").append(Uri.encode(u.getProfessionGender()));
        }
        if (!StringUtils.isEmpty(u.getFriendlist())) {
            sb.append("&friendlist=").append(Uri.encode(u.getFriendlist()));
        }
        if (!StringUtils.isEmpty(u.getExtrasParams())) {
            sb.append("&extrasParams=").append(Uri.encode(u.getExtrasParams()));
        }
        String extraParams = sb.toString();
        // The signature is an MD5 over the decoded signed part plus SdkConfig.infoKey, so it
        // covers raw values, not their percent-encoded form: a rname of "a b" is sent as "a%20b"
        // but signed as "a b".
        String sign = MD5.md5(Uri.decode(param) + SdkConfig.infoKey);
        // param starts with gid= and no separator is added here, so the pieces are concatenated
        // straight onto gameUserInfoReportUrl with sign last.
        return SdkConfig.gameUserInfoReportUrl + param + extraParams + "&sign=" + sign;
    }

    /** 获取活动弹窗图片并展示图片弹窗，否则展示公告弹窗 */
    public static void showAdDialog(final Activity context) {
        // Exactly one dialog results from each call: the image ad when img_url is non-empty,
        // otherwise the notice, including after a network failure.
        RequestParams params = new RequestParams(SdkConfig.activityPopupUrl);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    // getString throws when any of the three keys is missing, which lands in the
                    // catch and shows the notice instead.
                    String ad_img_url = result.getString("img_url");
                    String ad_target_url = result.getString("link_url");
                    String ad_name = result.getString("title");
                    if (!StringUtils.isEmpty(StringUtils.toSafeString(ad_img_url))) {
                        new ImageAdDialog(context, ad_img_url, ad_target_url, ad_name).show();
                    } else {
                        new NoticeController(context); // 公告
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new NoticeController(context); // 公告
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                new NoticeController(context); // 公告
            }
        });
    }

    /** 获取部分开关状态 */
    public static void fetchSwitchState(final Activity context, final Task task) {
        // The task runs on both outcomes, so it must be non-null; the login dialog flag is true
        // only for a body of exactly "1", and any other body or a failure leaves it false.
        RequestParams params = new RequestParams(SdkConfig.loginSwitchUrl);


        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                SdkConfig.loginDialogAllowed = result.equals("1");
                task.execute();
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                SdkConfig.loginDialogAllowed = false;
                task.execute();
            }
        });
    }

    /** 初始化xutils */
    public static void initSdk(final Application application) {
        // These setup steps run on every call, including the recursive retries below, before the
        // retry guard is checked.
        org.xutils.x.Ext.init(application);
        SystemUtil.setContext(application.getApplicationContext());
        SdkConfig.platformId = AppInfoUtils.getPlatformId(application.getApplicationContext());
        SystemUtil.setSharedString("myvs","166");
        // Retry guard: the first call and one retry each send a version request, and the call made
        // after the second failure returns here, so at most two requests go out per process.
        if (retryCount > 1) return;

        RequestParams params = new RequestParams("https://api-h5.gamebox.example/box/sy/version");
        params.addQueryStringParameter("vs", "166");
        params.addQueryStringParameter("cid", SdkConfig.channelId);
        params.addQueryStringParameter("pid", SdkConfig.platformId);

        params.addQueryStringParameter("update_sdk_version", "2");
        // A one-second connect timeout makes a missing network fail fast into onError and the
        // retry.
        params.setConnectTimeout(1000);
        List<KeyValue> query = params.getQueryStringParams();
        // Debug-only: rebuilds the full request URL for logging, starting with "?" before the
        // first pair and "&" before the rest.
        if (Logger.DEBUG) {
            StringBuffer buffer = new StringBuffer();
            for (KeyValue strs : query) {
                buffer.append(buffer.toString().length() == 0 ? params.getUri() + "?" : "&");
                buffer.append(strs.key + "=" + strs.value);
            }
            Logger.logInfo("request-url", buffer.toString());
        }

        // 联网检测
        org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // 有网络
                    Logger.logInfo("response", result);
                    // Only a checkVersion result of 1 starts the manager; init, then checked, then
                    // resumeState stay in this order, the same sequence downloadFile uses after
                    // loading the plugin.
                    int versionCode = SdkManager.getInstance().checkVersion(application, result);
                    if (versionCode == 1) {
                        SdkManager.getInstance().init(application);
                        SdkManager.getInstance().checked = true;
                        SdkManager.getInstance().resumeState();
                    }
                } else {
                    // An empty body counts as a failure and retries just like a network error.
                    retryCount++;
                    initSdk(application);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) { // 没有网
                // The retry is issued before the stack trace is printed; it re-enters initSdk,
                // which stops once retryCount exceeds 1.
                retryCount++;
                initSdk(application);

                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /** 加载第三方配置信息 */
    public static void loadThirdPartyConfig(final Context context) {
        // Any missing key throws at that point, leaving the earlier assignments in place: if
        // config_sw is absent, the QQ and WeChat ids are already set but neither init call runs.
        String url = SdkConfig.thirdPartyConfigUrl + "?game_id=" + SdkConfig.gameId;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    TencentConstants.appId = json.getString("qq_id");
                    WeChatAuth.appId = json.getString("wechat_id");
                    WeChatAuth.appSecret = json.getString("wechat_key");
                    SdkConfig.thirdPartySwitch = json.getBoolean("config_sw");
                    // Each login provider is initialised only when its credentials arrived
                    // non-empty; WeChat needs both id and secret.
                    if (!StringUtils.isEmpty(TencentConstants.appId)) {
                        TencentConstants.init(context);
                    }
                    if (!StringUtils.isEmpty(WeChatAuth.appId) && !StringUtils.isEmpty(WeChatAuth.appSecret)) {
                        WeChatAuth.init(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so previously loaded credentials and the switch keep their
            // values.
            @Override
            public void onFailure(String errorMsg, int errorCode) {

            }
        });
    }

    //event_type: 1 激活；2 注册；3 支付；
    public static void reportEvent(final Context context,int event_type){
        // Shorthand overloads default pay to 0 and the follow-up task to null.
        reportEvent(context,event_type,0,null);
    }
    public static void reportEvent(final Context context,int event_type, int pay){
        reportEvent(context,event_type,pay,null);
    }
    /**
     * Sends one event report tagged with device and network details; the task runs only after a
     * successful response, never on failure.
     */
    public static void reportEvent(final Context context,int event_type, int pay,final Task task){
        // Any exception thrown while gathering device values or dispatching the request is caught
        // and printed, so a report never propagates an error to the caller.
        try{
            RequestParams params = new RequestParams(SdkConfig.eventReportUrl);
            params.addQueryStringParameter("device_id", SdkConfig.uuid);
            params.addQueryStringParameter("os", "1");
            params.addQueryStringParameter("imei", SdkConfig.imei);
            params.addQueryStringParameter("oaid", SdkConfig.oaid);
            params.addQueryStringParameter("ipv6", NetworkUtils.getIpv6Address());
            params.addQueryStringParameter("mac", SdkConfig.mac);
            params.addQueryStringParameter("android_id", SdkConfig.androidId);
            params.addQueryStringParameter("user_id", SdkConfig.userId);
            params.addQueryStringParameter("event_type", "" + event_type);
            params.addQueryStringParameter("pay", ""+ pay);
            params.addQueryStringParameter("_manufacturer", SdkConfig.manufacturer); // 设备制造商
            params.addQueryStringParameter("_ryosversion",SdkConfig.release); // Android 系统版本号
            params.addQueryStringParameter("_rydevicetype", android.os.Build.MODEL); // 设备型号
            params.addQueryStringParameter("_network", NetworkUtils.getNetworkType(context)); // 移动网络、wifi、飞行模式
            // Slashes in the screen size are swapped for "*", so a value such as "1080/1920" is
            // sent as "1080*1920".
            params.addQueryStringParameter("_resolution", DeviceInfo.getScreenSize(context).replace("/", "*")); // 分辨率
            params.addQueryStringParameter("_op", NetworkUtils.getSimOperator(context)); // 运营商
            params.addQueryStringParameter("_app_version", AppInfoUtils.getVersionName(context)); // APP 版本号

            HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    if(task!=null){
                        task.execute();
                    }
                }

                @Override
                public void onFailure(String s, int i) {
                    Logger.logInfo("aaaaaaaaaaaaaaaa",s);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /** 加载悬浮球左侧弹窗信息 */
    public static void loadLeftDialogInfo(Context context, final Task callback) {
        // Failure clears the stored list to null rather than keeping old entries; the callback
        // runs on both outcomes so callers can proceed either way.
        String url = SdkConfig.giftItemsUrl + "?game_id=" + SdkConfig.gameId;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                LeftDialogInfo.setLeftInfos(JsonUtils.parseList(response, LeftDialogInfo.class));
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                LeftDialogInfo.setLeftInfos(null);
                if (callback != null) {
                    callback.execute();
                }
            }
        });
    }

    /** 上报登录信息 */
    public static void login(final Context context, final boolean refreshUI, final BaseCallBack callBack) {
        // Sends device, app and channel details together with the stored token; the reply body is
        // not read, only success or failure matters.
        RequestParams params = new RequestParams(SdkConfig.reportLoginUrl);
        params.addQueryStringParameter("ccgame_id",SdkConfig.gameId);
        params.addQueryStringParameter("creative","h5");
        params.addQueryStringParameter("screen_size",DeviceInfo.getScreenSize(context));
        params.addQueryStringParameter("device_id",SdkConfig.uuid);
        params.addQueryStringParameter("device_name", android.os.Build.MODEL); // 设备型号
        params.addQueryStringParameter("imsi",SdkConfig.imsi); // 手机imsi号
        params.addQueryStringParameter("imei",SdkConfig.imei); // 手机imei号
        params.addQueryStringParameter("oaid",SdkConfig.oaid); // 手机OAID号
        params.addQueryStringParameter("system_version", Build.VERSION.SDK_INT + ""); //系统API版本
        params.addQueryStringParameter("sdk_version", "166"); // sdk版本号
        params.addQueryStringParameter("package_name", context.getPackageName()); // 手机包名
        params.addQueryStringParameter("application_name", AppInfoUtils.getAppName(context)); // 手机安装的游戏名
        params.addQueryStringParameter("app_version", AppInfoUtils.getVersionName(context)); // 手机安装的游戏版本名称
        params.addQueryStringParameter("application_version", AppInfoUtils.getVersionCode(context) + ""); // 手机安装的游戏版本号
        params.addQueryStringParameter("os", "android"); //固定字段android
        params.addQueryStringParameter("mac", SdkConfig.mac);
        params.addQueryStringParameter("android_id", SdkConfig.androidId);
        params.addQueryStringParameter("cid", SdkConfig.channelId);
        params.addQueryStringParameter("ccid", SdkConfig.subChannelId);
        params.addQueryStringParameter("pid", SdkConfig.platformId);
        params.addQueryStringParameter("token", ResourceUtil.getToken());
        String ipv6 = NetworkUtils.getIpv6Address();
        params.addQueryStringParameter("ipv6", ipv6);
        /**
         * 获得设备的ro参数
         */
        params.addQueryStringParameter("manufacturer", SdkConfig.manufacturer);
        params.addQueryStringParameter("product", SdkConfig.product);
        params.addQueryStringParameter("brand", SdkConfig.brand);
        params.addQueryStringParameter("model", SdkConfig.model);
        params.addQueryStringParameter("board", SdkConfig.board);
        params.addQueryStringParameter("device", SdkConfig.device);
        params.addQueryStringParameter("fingerprint", SdkConfig.fingerprint);
        params.addQueryStringParameter("host", SdkConfig.host);
        params.addQueryStringParameter("serial", SdkConfig.serial);
        params.addQueryStringParameter("sdk_int", SdkConfig.sdkIntVersion+"");
        params.addQueryStringParameter("release", SdkConfig.release);
        params.addQueryStringParameter("deviceId", SdkConfig.deviceId);
        params.addQueryStringParameter("language", SdkConfig.language);

        // 上报设备信息

        params.addQueryStringParameter("_manufacturer", SdkConfig.manufacturer); // 设备制造商
        params.addQueryStringParameter("_ryosversion",SdkConfig.release); // Android 系统版本号
        params.addQueryStringParameter("_rydevicetype", android.os.Build.MODEL); // 设备型号
        params.addQueryStringParameter("_network", NetworkUtils.getNetworkType(context)); // 移动网络、wifi、飞行模式
        params.addQueryStringParameter("_resolution", DeviceInfo.getScreenSize(context).replace("/", "*")); // 分辨率
        params.addQueryStringParameter("_op", NetworkUtils.getSimOperator(context)); // 运营商
        params.addQueryStringParameter("_app_version", AppInfoUtils.getVersionName(context)); // APP 版本号

        HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // A successful report clears the saved cookie and the pending-login flag before
                // any follow-up work.
                SdkConfig.lastCookie = "";
                SdkConfig.pendingLogin = false;

                // These loads are fired together and finish in no fixed order, so none may rely on
                // another's result.
                loadTips(context);      // 拉取Tips数量信息
                loadSetUpInfo(context, null);
                loadLeftDialogInfo(context, null);
                loadGiftList(context, null);
                // Third-party config is loaded with the controller's current activity rather than
                // the passed context.
                loadThirdPartyConfig(SdkController.getInstance().currentActivity); // 加载第三方信息
                // The welfare timer is released and its last closed id reset, so it starts fresh
                // for the newly logged-in user.
                if (WelfareTimer.instance != null) { // 每次登录后刷新一下福利页面的timer
                    WelfareTimer.instance.release();
                }
                WelfareTimer.lastClosedId = "";
                RewardRequester.request(context, 1);
                if (refreshUI) {
                    // When a UI refresh is wanted but no user is logged in, the login dialog opens
                    // and the method returns early, leaving initialized untouched and never
                    // calling successLogin.
                    if (!SdkController.getInstance().isLoggedIn()) {
                        SdkController.getInstance().requestDialog(); // 打开登录弹窗
                        return;
                    }
                    // The real-name check is started before userId is copied; it runs
                    // asynchronously and takes the id as an argument, so it does not depend on
                    // that assignment.
                    checkRealNameStatus(SdkConfig.currentUser.getUserId(), callBack);
                    SdkConfig.userId = SdkConfig.currentUser.getUserId();

                    AnalyticsFacade.reportLogin(context, "auto", true);
                }
                SdkConfig.initialized = true;
                // Reached whenever refreshUI is false or the user is logged in; callBack must be
                // non-null.
                callBack.successLogin(SdkConfig.currentUser);
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                // On failure only the controller is told; callBack is not invoked.
                SdkController.getInstance().onLoginFailed();

            }
        });
    }

    /** 上传用户信息到服务器 */
    public static void uploadUserInfo(GUserinfo guserinfo) {
        // Requires a current user; the signed URL carries all data as query parameters, and the
        // response is not acted on.
        String uid = SdkController.getInstance().getUser().getUserId();
        String url = buildSignedUserUrl(uid, SdkConfig.gameId, guserinfo);
        RequestParams params = new RequestParams(url);
        org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    result.equals("success");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) { // 没有网
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 上传代码行为 */
    public static void reportActionType(String type) {
        // Fire-and-forget tracking report sent with the application context; both outcomes are
        // ignored.
        RequestParams params = new RequestParams(SdkConfig.buryingPointUrl);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("game_id", SdkConfig.gameId);
        params.addQueryStringParameter("cid", SdkConfig.channelId);
        params.addQueryStringParameter("ccid", SdkConfig.subChannelId);
        HttpClient.request(HttpMethod.POST, SdkController.getInstance().appContext, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String result, int errorCode) {
            }
        });
    }

    /** 检查实名认证状态 */
    public static void checkRealNameStatus(final String userId, final BaseCallBack callBack) {
        // The user id goes in as a body parameter; what follows depends on fcm_status and, for
        // status 0, on age.
        RequestParams params = new RequestParams(SdkConfig.adultDetailUrl);
        params.addBodyParameter("user_id", userId);
        HttpClient.request(HttpMethod.GET, SdkController.getInstance().currentActivity, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonRoot = new JSONObject(response);
                    // An empty fcm_status means no real-name record: the locally saved name and id
                    // number are wiped and the real-name dialog is shown.
                    if (StringUtils.isEmpty(StringUtils.toSafeString(jsonRoot.getString("fcm_status")))) {   // 未实名
                        SystemUtil.setSharedString("realnameing", ""); // 清除姓名信息
                        SystemUtil.setSharedString("idcarding", ""); // 清除身份证信息
                        ResourceUtil.showRealNameDialog(callBack); // 未实名
                        return;
                    } else if (jsonRoot.getString("fcm_status").equals("-1")) { // 实名认证中
                        SdkController.getInstance().showToast("认证中，请稍后再试");
                    } else if (jsonRoot.getString("fcm_status").equals("0")) {
                        // Age 0 under status 0 means not verified: the dialog shows, and only
                        // games in guestGameIds go on to build an age limit, marked as having no
                        // profile.
                        if (jsonRoot.getInt("age") == 0) { // 未实名认证
                            ResourceUtil.showRealNameDialog(callBack); // 未实名
                            if (!SdkConfig.guestGameIds.contains(SdkConfig.gameId)) {
                                return;
                            }
                            jsonRoot.put("has_profile", false);
                        } else {
                            // A non-empty saved "realnameing" value is taken as a just-finished
                            // submission, so it and the id number are cleared and the success
                            // toast shows once.
                            if (!StringUtils.isEmpty(SystemUtil.getSharedString("realnameing"))) { // 刚实名成功
                                SystemUtil.setSharedString("realnameing", "");
                                SystemUtil.setSharedString("idcarding", "");
                                SdkController.getInstance().showToast("实名认证成功！奖励V币已到账");
                            }
                            jsonRoot.put("has_profile", true);
                            // The values stored under the realnameType and idcardType keys are
                            // copied from response fields of the same names, so both fields must
                            // be present or the JSONException skips the rest.
                            SystemUtil.setSharedString(SdkConfig.realnameType, jsonRoot.getString(SdkConfig.realnameType));
                            SystemUtil.setSharedString(SdkConfig.idcardType, jsonRoot.getString(SdkConfig.idcardType));
                            // Below AgeLimit.adultAge a workday check runs, and message 265 is
                            // posted only when the day is not a holiday.
                            if (jsonRoot.getInt("age") < AgeLimit.adultAge) { // 未成年
                                WorkdayChecker.checkWorkday(new WorkdayChecker.WorkdayCallback() {
                                    @Override
                                    public void onWorkdayResult(boolean isHoliday) {
                                        if (!isHoliday) {
                                            SdkController.getInstance().postEmptyMessage(265);
                                        }
                                    }
                                }); // 节假日判断
                            }
                        }
                        // The fresh limit is merged with any saved one through loadAgeLimit, then
                        // saved, published to SdkConfig and refreshed, in that order, so the time
                        // limit is computed from the merged state.
                        AgeLimit ageLimit = new AgeLimit(jsonRoot.getInt("age"), 0, userId, jsonRoot.getBoolean("has_profile"));
                        ageLimit.setCallBack(callBack);
                        ageLimit = ResourceUtil.loadAgeLimit(ageLimit);
                        ResourceUtil.saveAgeLimit(ageLimit);
                        SdkConfig.ageLimit = ageLimit;
                        ageLimit.refreshLimitState(); // 计算时间限制
                        // realAge is updated only for a verified profile; guest games with age 0
                        // leave it unchanged.
                        if (jsonRoot.getBoolean("has_profile")) {
                            SdkConfig.realAge = ageLimit.getAge();
                        }
                        return;
                    } else {
                        SdkController.getInstance().showToast("认证失败");
                    }
                    ResourceUtil.showRealNameDialog(callBack);
                } catch (JSONException e) {
                    // A missing or malformed field ends processing with no dialog or toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
            }
        });
    }

    /** 下载目标文件 */
    public static void downloadFile(String url, String targetPath) {
        // Auto-rename is off so the file lands exactly at targetPath; on success the plugin is
        // loaded and, if that works, the manager starts with the same init, checked, resumeState
        // sequence as initSdk.
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(targetPath); // 文件存储路径
        params.setAutoRename(false);
        org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<File>() {

            @Override
            public void onSuccess(File result) {
                if (SdkManager.getInstance().loadPlugin()) {
                    SdkManager.getInstance().init(SdkCore.application);
                    SdkManager.getInstance().checked = true;
                    SdkManager.getInstance().resumeState();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }

    /** 加载各个tips(0 vip, 1 礼包, 2 社区) */
    public static void loadTips(final Context context) {
        // Four requests go out, for indices 0 to 3; getUrlByType sends index 3 to the VIP URL, and
        // its reply matches none of the branches below, so it changes no tip.
        for (int i = 0; i < 4; i++) {
            RequestParams params = new RequestParams(getUrlByType(i));
            final int type = i;
            HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {

                @Override
                public void onSuccess(String response) {
                    if (type == 0) {
                        // The VIP and gift tips turn on for any non-empty body other than "0".
                        if (StringUtils.isEmpty(response) || response.equals("0")) {
                            Tips.getInstance().setVipTip(false);
                        } else {
                            Tips.getInstance().setVipTip(true);
                        }
                    } else if (type == 1) {
                        if (StringUtils.isEmpty(response) || response.equals("0")) {
                            Tips.getInstance().setGiftTip(false);
                        } else {
                            Tips.getInstance().setGiftTip(true);
                        }
                    } else if (type == 2) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The community tip is on when any of the four counters is positive; a
                            // missing counter throws, leaving the tip as it was.
                            if (json.getInt("moments_hint_reply") > 0 || json.getInt("moments_hint_praise") > 0 ||
                                    json.getInt("moments_hint_good") > 0 || json.getInt("moments_hint_follow") > 0) {
                                Tips.getInstance().setCommunityTip(true);
                            } else {
                                Tips.getInstance().setCommunityTip(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Failures leave every tip at its previous value.
                @Override
                public void onFailure(String errorMsg, int errorCode) {
                }
            });
        }
    }

    /** 获取礼包列表 */
    public static void loadGiftList(Context context, final Task task) {
        String url = SdkConfig.gameBaseUrl + SdkConfig.gameId + SdkConfig.cardGiftListPath;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The shared list is cleared and refilled only on success, so a failed request
                // keeps the old gifts and the task does not run.
                GiftInfo.getInstance().clear();
                GiftInfo.getInstance().addAll(JsonUtils.parseList(response, GiftInfo.class));
                if (task != null) {
                    task.execute();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
            }
        });
    }

    public static void sendRemoteLog(String content) {
        // The whole content is URL-encoded into the log query parameter; the reply is ignored.
        RequestParams requestParams = new RequestParams(SdkConfig.loggerUrl + "?log=" + Uri.encode(content));
        HttpClient.request(HttpMethod.GET, SdkController.getInstance().appContext, requestParams, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {

            }
        });
    }

    /** 加载设置信息 */
    public static void loadSetUpInfo(Context context, final Task task) {
        String url = SdkConfig.profileSetupStateUrl;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The parsed settings replace the shared instance and update the stored phone
                // number.
                SetUpInfo setUpInfo = JsonUtils.fromJson(response, SetUpInfo.class);
                SetUpInfo.setInstance(setUpInfo);
                ResourceUtil.setPhone(setUpInfo.getLogin_phone());

                // A supplied task takes precedence: when one is given, the bind status page is not
                // refreshed here.
                if (task != null) {
                    task.execute();
                } else if(BindStatusBase.instance!= null) { // 刷新绑定页面的状态
                    BindStatusBase.instance.refresh();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {

            }
        });
    }
}
