/*
 * Runs one-tap phone-number login through the JVerification SDK. Static `init` starts the SDK,
 * retrying up to three times, and then prelogins. Constructing an instance stores the result
 * callback, installs portrait and landscape auth-page layouts, and opens the auth page at once.
 * `LoginVerifyListener` handles each result code: it retries through timers or hands a token to
 * `verifyLoginToken`. `verifyLoginToken` and `fetchPhoneNumber` turn that token into game accounts
 * for `ResourceUtil.processLoginResult`. `retryCount` is shared by the init and auth-page retries;
 * `loginCallback.onResult("")` marks the auth page closing, and failures fall back to the account
 * dialog when `SdkConfig.loginDialogAllowed` is set.
 */
package com.ixvilia.login.onekey;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.ixvilia.SdkController;
import com.ixvilia.dialog.ListDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.ServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OneKeyLogin {
    /**
     * Set to false only after `init` has failed more than three times; a later successful init
     * sets it back to true.
     */
    public static boolean verifyAvailable = true ;
    /**
     * One static counter shared by `init` retries and by the retries in `LoginVerifyListener`, so
     * a count left over from one path carries into the other.
     */
    static int retryCount = 0;
    /**
     * Static, so the most recently constructed instance's callback receives every `onResult("")`,
     * including those from older listeners.
     */
    private static ServerApi.ResultCallback loginCallback;
    /**
     * SDK result codes that `LoginVerifyListener` and `ResultRunnable` compare against.
     */
    static int tokenOkCode = 6000;
    static int cancelCode = 6001;
    static int switchAccountCode = 6002;
    static int timeoutCode = 7002;
    static int retryCode = 6004;
    static int networkDisabledCode = 2016;
    /**
     * Expected both from JVerification `init` and in the `code` field of the token-verification
     * response.
     */
    private static int successCode = 8000;

    /**
     * Construction starts the whole login UI immediately; there is no separate start call.
     */
    public OneKeyLogin(Activity activity, int screenWidth, int screenHeight, ServerApi.ResultCallback callback){
        loginCallback = callback;
        setupAuthUi(activity,screenWidth,screenHeight);
    }

    /**
     * Portrait layout sized in dp from the window metrics. For a 360×780 dp screen: number field
     * at 156, slogan at 186, login button at 280 and 90 wide, dialog 180 wide and 520 tall.
     */
    private JVerifyUIConfig buildPortraitUiConfig(int screenWidth, int screenHeight, Activity activity) {

        JVerifyUIConfig.Builder uiConfig = new JVerifyUIConfig.Builder();
        List<PrivacyBean> privacyBeans = new ArrayList<>();
        privacyBeans.add(new PrivacyBean("用户协议",SdkConfig.protocolUrl,"和"));
        JVerifyUIConfig.Builder builder = uiConfig.setAuthBGImgPath("zz_auth_edit")
                .setNavHidden(true)
                //隐藏运营商logo
                .setLogoHidden(true)
                //手机号码
                .setNumberColor(0xff333333)
                .setLogBtnText("一键登录").setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setAppPrivacyColor(0xff666666, 0xff0085d0)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .setPrivacyNameAndUrlBeanList(privacyBeans)
                .setSloganTextColor(0xff999999);

        int numOffsetY = screenHeight/5;
        int sloganOffsetY = numOffsetY+30;
        int logOffsetY = screenHeight/3+20;
        int dialogHeight = screenHeight*2/3;
        int dialogWidth = screenWidth/2;

        builder.setNumFieldOffsetY(numOffsetY)
                .setSloganOffsetY(sloganOffsetY)
                //log按钮初始Y坐标
                .setLogBtnOffsetY(logOffsetY)
                //logbtn宽度，
                .setLogBtnWidth(screenWidth/4)
                // 设置隐私栏的偏移
                .setPrivacyOffsetY(10)
                .setPrivacyOffsetX(10)
                .setPrivacyTextSize(12)
                //默认未勾选
                .setPrivacyCheckboxSize(12)
                .setPrivacyState(false)
                .setDialogTheme(dialogWidth,dialogHeight,0,0,false)
                .enableHintToast(true, Toast.makeText(activity, "请先勾选登录协议", Toast.LENGTH_SHORT));
        // Adds an "other login" image only when the account dialog is allowed. Tapping it closes
        // out the phone flow through `loginCallback` and opens the SDK's own dialog.
        if(SdkConfig.loginDialogAllowed){
            ImageView othersImageView = new ImageView(activity);
            othersImageView.setImageResource(ResourceUtil.getResId("zz_login_other_right", "mipmap", activity));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Position and width come from `DeviceInfo.getScreenWidth`, not the dp arguments. If
            // that returns 1080, the left margin is 360 and the width is 180 − 50 = 130.
            params.setMargins(DeviceInfo.getScreenWidth(activity)/3,30, 0, 0);
            int defaultWidth = 50;
            params.width = DeviceInfo.getScreenWidth(activity)/6-defaultWidth;
            othersImageView.setLayoutParams(params);
            builder.addCustomView(othersImageView, true, new JVerifyUIClickCallback() {
                @Override
                public void onClicked(Context context, View view) {
                    loginCallback.onResult("");
                    SdkController.getInstance().showDialog();
                }
            });
        }
       return builder.build();
    }

    private void startLoginAuth(Activity activity) {
        // Opens the auth page and sends its result to a new `LoginVerifyListener` bound to this
        // activity; page events are received but not acted on.
        JVerificationInterface.loginAuth(activity,  false,new LoginVerifyListener(activity),new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                 String message = "[onEvent]. [" + cmd + "]message=" + msg;
            }
        });
    }

    private void setupAuthUi(Activity activity, int screenWidth, int screenHeight) {
        // Converts the window size to dp before building both layouts. For example, 1080×2340 px
        // at density 3.0 gives 360×780 dp; the constructor's size arguments are not used here.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidthD = dm.widthPixels;
        int screenHeightD = dm.heightPixels;
        float density = dm.density;
        int screenWidthAsIntDp = (int) (screenWidthD / density);
        int screenHeightAsIntDp = (int) (screenHeightD / density);
        //横版竖版自适应
        JVerificationInterface.setCustomUIWithConfig(
                buildLandscapeUiConfig(screenWidthAsIntDp, screenHeightAsIntDp,activity),
                buildPortraitUiConfig(screenWidthAsIntDp,screenHeightAsIntDp,activity));
        startLoginAuth(activity);
    }

    /**
     * Shows `info` as a toast, signals `loginCallback`, closes the auth page, and reopens the
     * account dialog when it is allowed.
     */
    private void finishLogin(String info){
        SdkController.getInstance().showToast(info);
        loginCallback.onResult("");
        JVerificationInterface.dismissLoginAuthActivity();
        if(SdkConfig.loginDialogAllowed){
            SdkController.getInstance().showDialog();
        }
    }

    /**
     * Posts the login token to the verification service, authenticated with credentials from
     * manifest meta-data. A response `code` equal to `successCode` moves on to `fetchPhoneNumber`;
     * anything else falls back to account login.
     */
    final void verifyLoginToken(String loginToken, final Activity activity){
        String baseApi = "https://api.verification.jpush.cn/v1/web/loginTokenVerify";
        RequestParams params = new RequestParams(baseApi);
        Map<String,String> map = new HashMap<>();
        map.put("loginToken",loginToken);
        params.setBodyContent(JsonUtils.mapToJson(map));
        String appKey = AppInfoUtils.getMetaData(activity, "JPUSH_APPKEY");
        String pwd = AppInfoUtils.getMetaData(activity,"JPUSH_MASTER");
        String appKeyPwd = appKey+":"+pwd;
        params.addHeader("Content-Type","application/json");
        // Basic auth encodes "appKey:master" in Base64. `NO_WRAP` keeps the header value free of
        // line breaks.
        params.addHeader("Authorization","Basic "+ Base64.encodeToString(appKeyPwd.getBytes(), Base64.NO_WRAP));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int loginTokenCode = jsonObject.getInt("code");
                    if(loginTokenCode == successCode){
                        String encryptedPhone = jsonObject.getString("phone");
                        fetchPhoneNumber(encryptedPhone,activity);
                    }else {
                        fallbackToAccountLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fallbackToAccountLogin();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fallbackToAccountLogin();
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Lists each account's `login_name`; a missing name throws before the auth page is dismissed
     * and leads to the fallback. The auth page is closed before the chooser opens.
     */
    private void showAccountChooser(final JSONArray jsonArray, final Activity activity, final String action) {
        List<String> accountList = new ArrayList<>();
        try {
            for(int i =0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("login_name");
                accountList.add(name);
            }
            dismissAuthPage();

            ListDialog listDialog = new ListDialog(activity, accountList, "选择账号", SdkConfig.entrySeparator, new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String name,int position) {
                    try {
                        // The chosen index maps straight back into `jsonArray`, because the names
                        // were added in array order. The selected entry gets `action`, `method`
                        // and an empty `password` before the login result is processed.
                        JSONObject selectObject = jsonArray.getJSONObject(position);
                        selectObject.put("action",action);
                        selectObject.put("method", "localPhone");
                        selectObject.put("password", "");
                        ResourceUtil.processLoginResult(SdkController.getInstance().callBack,selectObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fallbackToAccountLogin();
                    }
                }
            });
            listDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
            fallbackToAccountLogin();
        }
    }

    /**
     * Exchanges the encrypted phone number, plus the game id and device identifiers, for the game
     * accounts tied to that number.
     */
    private void  fetchPhoneNumber(String encryptedPhone, final Activity activity) {
        RequestParams params = new RequestParams(SdkConfig.phoneClickLoginUrl);
        Map<String,String> map = new HashMap<>();
        map.put("encrypted", encryptedPhone);
        map.put("game_id", SdkConfig.gameId);
        map.put("imei", SdkConfig.imei);
        map.put("oaid", SdkConfig.oaid);
        map.put("android_id", SdkConfig.androidId);
        params.setBodyContent(JsonUtils.mapToJson(map));

        HttpClient.request(HttpMethod.POST, activity, params,false, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataObject = new JSONObject(data);
                    // When `action` equals `SdkConfig.registerType`, the whole response is
                    // processed as the login result.
                    if(dataObject.getString("action").equals(SdkConfig.registerType)){
                        dataObject.put("method", "localPhone");
                        ResourceUtil.processLoginResult(SdkController.getInstance().callBack,dataObject);
                    }else {
                        // Otherwise `user_list` must exist; if it is missing, `getJSONArray`
                        // throws and the flow falls back. An empty list also falls back, more than
                        // one account opens the chooser, and exactly one is logged in directly.
                        JSONArray userList = dataObject.getJSONArray("user_list");
                        if(userList==null||userList.length()==0){
                            fallbackToAccountLogin();
                            return;
                        }else if(userList.length()!=1){
                            // The chooser already dismissed the auth page, so `return` skips the
                            // `dismissAuthPage` call below.
                            showAccountChooser(userList,activity,dataObject.getString("action"));
                            return;
                        }else {
                            JSONObject oneObject = userList.getJSONObject(0);
                            oneObject.put("action",dataObject.getString("action"));
                            oneObject.put("method", "localPhone");
                            oneObject.put("password", "");
                            ResourceUtil.processLoginResult(SdkController.getInstance().callBack,oneObject);
                        }
                    }
                    dismissAuthPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fallbackToAccountLogin();
                }
            }
            @Override
            public void onFailure(String errorInfo, int errorCode) {
                // The server's error text becomes the toast shown by `finishLogin`.
                finishLogin(errorInfo);
            }
        });
    }
    /**
     * Landscape layout. For 780×360 dp: number field at 32, slogan at 62, login button at 72 and
     * 390 wide, dialog 624 wide and 120 tall.
     */
    private JVerifyUIConfig buildLandscapeUiConfig(int screenWidth, int screenHeight,final Activity activity) {
        JVerifyUIConfig.Builder uiConfig = new JVerifyUIConfig.Builder();
        List<PrivacyBean> privacyBeans = new ArrayList<>();
        privacyBeans.add(new PrivacyBean("用户协议",SdkConfig.protocolUrl,"和"));
        JVerifyUIConfig.Builder builder = uiConfig.setAuthBGImgPath("zz_auth_edit")
                .setNavHidden(true)
                //隐藏运营商logo
                .setLogoHidden(true)
                //手机号码
                .setNumberColor(0xff333333)
                .setLogBtnText("一键登录").setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setAppPrivacyColor(0xff666666, 0xff0085d0)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .setPrivacyNameAndUrlBeanList(privacyBeans)
                .setSloganTextColor(0xff999999);

        int numOffsetY = screenHeight/11;
        int sloganOffsetY = numOffsetY+30;
        int logOffsetY = screenHeight/5;
        int dialogHeight = screenHeight/3;
        int dialogWidth = screenWidth*4/5;

        builder.setNumFieldOffsetY(numOffsetY)
                .setSloganOffsetY(sloganOffsetY)
                //log按钮初始Y坐标
                .setLogBtnOffsetY(logOffsetY)
                //logbtn宽度，
                .setLogBtnWidth(screenWidth/2)
                // 设置隐私栏的偏移
                .setPrivacyOffsetY(10)
                .setPrivacyOffsetX(20)
                //默认未勾选
                .setPrivacyState(false)
                .setNavTransparent(true)
                .setDialogTheme(dialogWidth,dialogHeight,0,0,false)
                .enableHintToast(true,Toast.makeText(activity,"请先勾选登录协议",Toast.LENGTH_SHORT));
        if(SdkConfig.loginDialogAllowed){
            ImageView othersImageView = new ImageView(activity);
            othersImageView.setImageResource(ResourceUtil.getResId("zz_login_other_right", "mipmap", activity));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With a screen width of 1080, the custom view's left margin is 540 and its width is
            // 360 − 50 = 310.
            params.setMargins(DeviceInfo.getScreenWidth(activity)/2,30, 0, 0);
            int defaultWidth = 50;
            params.width = DeviceInfo.getScreenWidth(activity)/3-defaultWidth;
            othersImageView.setLayoutParams(params);
            builder.addCustomView(othersImageView, true, new JVerifyUIClickCallback() {
                @Override
                public void onClicked(Context context, View view) {
                    loginCallback.onResult("");
                    SdkController.getInstance().showDialog();
                }
            });
        }
        return builder.build();
    }

    /**
     * On failure `init` calls itself. Failures 1 to 3 each retry, and the fourth makes
     * `retryCount` exceed 3, which sets `verifyAvailable` false and resets the count. Success
     * resets the count and prelogins.
     */
    public static void init(final Context context) {
           try {
               JVerificationInterface.setDebugMode(true);
               JVerificationInterface.init(context, new RequestCallback<String>() {
                   @Override
                   public void onResult(int code, String message) {
                       if(code == successCode){
                           verifyAvailable = true;
                           retryCount = 0;
                           preLogin(context);
                       }else {
                           retryCount++;
                           if(retryCount>3){
                               verifyAvailable = false;
                               retryCount = 0;
                           }else {
                               init(context);
                           }
                       }
                   }
               });
           }catch (Exception ignored){

           }
    }

    /**
     * Shows a toast asking for mobile data when the SDK reports verification unavailable, and
     * returns that availability.
     */
    public static boolean isVerifyEnabled(Context context){
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(context);
        if(!verifyEnable){
            SdkController.getInstance().showToast("请打开数据流量");
            return false;
        }else {
            return true;
        }
    }

    /**
     * Runs only after a successful SDK init, passing 5000 as the timeout; the result is not used.
     */
    private static void preLogin(Context context) {
        if(JVerificationInterface.isInitSuccess()){
            JVerificationInterface.preLogin(context, 5000, new PreLoginListener() {
                @Override
                public void onResult(int code, String content, JSONObject jsonObject) {
                    String message = jsonObject.toString()+content;
                }
            });
        }
    }

    /**
     * Inner (non-static) class, so it can call the outer instance's `startLoginAuth`,
     * `verifyLoginToken` and `finishLogin` for the activity it was created with.
     */
    class LoginVerifyListener implements VerifyListener{
        final Activity activity;

        LoginVerifyListener(Activity activity){
            this.activity = activity;
        }
        @Override
        public void onResult(int code, String content, String operator,JSONObject data) {
            String message = "code=" + code + ";content=" + content+"operator="+operator+";cishu="+retryCount;
            Logger.logInfo("preLogin",message);
            // A token result resets the shared retry count before verification.
            if(code == tokenOkCode){
                retryCount = 0;
                verifyLoginToken(content,activity);
            } else if(code == switchAccountCode){
                if(SdkConfig.loginDialogAllowed){
                    SdkController.getInstance().showDialog();
                }
            }else if(code==retryCode){
                // The page is reopened while the count is 0, 1 or 2, so at most three reopenings.
                // After that only a toast is shown, and the count is not reset.
                if(retryCount<3){
                    retryCount++;
                    JVerificationInterface.dismissLoginAuthActivity();
                    startLoginAuth(activity);
                }else {
                    SdkController.getInstance().showToast("登录失败，请重启游戏重新登录");
                }
            }
            else if (code == timeoutCode) {
                // A timeout adds to the shared count. Up to three timeouts reopen the page after 2
                // s; the fourth resets the count and, on the UI thread, opens the account dialog
                // if it is allowed.
                retryCount++;
                if (retryCount > 3) {
                    retryCount = 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(SdkConfig.loginDialogAllowed){
                                SdkController.getInstance().showDialog();
                            }
                        }
                    });
                }else {
                    Timer timer = new Timer();
                    // The task cancels itself in its first run, so the 1000 ms period never
                    // repeats it.
                    timer.schedule(new AuthPageRetryTask(), 2000, 1000);
                }
            } else {
                // Any other code retries after 1 s the same way. On the fourth failure the count
                // resets and `ResultRunnable` decides the outcome on the UI thread.
                retryCount++;
                if (retryCount > 3) {
                    retryCount = 0;
                    activity.runOnUiThread(new ResultRunnable(code,content));
                } else {
                    Timer timer = new Timer();
                    timer.schedule(new LoginRetryTask(), 1000, 10000);
                }
            }
        }

        /**
         * Reopens the auth page from the timer thread; `cancel()` keeps the repeating schedule to
         * a single run.
         */
        class AuthPageRetryTask extends TimerTask {
            @Override
            public void run() {
                startLoginAuth(activity);
                cancel();
            }
        }

        /**
         * Carries the last failing code and message to the UI thread. The network-disabled code
         * only shows a toast, while cancel and all other codes end with `finishLogin(msg)`.
         */
        class ResultRunnable implements Runnable{
            final int code;
            final String msg;

            ResultRunnable(int code,String msg){
                this.code = code;
                this.msg = msg;
            }
            @Override
            public void run() {
                if(code == cancelCode){
                    finishLogin(msg);
                } else if(code == networkDisabledCode){
                    SdkController.getInstance().showToast("请先开通数据网络");
                } else if(true){
                    finishLogin(msg);
                }
            }
        }

        /**
         * Same single-run reopen as `AuthPageRetryTask`, scheduled by the generic-failure branch.
         */
        class LoginRetryTask extends TimerTask {
            @Override
            public void run() {
                startLoginAuth(activity);
                cancel();
            }
        }
    }
    /**
     * The common failure exit: a fixed message telling the user to sign in with an account, then
     * `finishLogin`.
     */
    private void fallbackToAccountLogin(){
        finishLogin("本机号码登录失败，请账号登录");
    }

    /**
     * Closes the auth page without a toast or the account dialog, used once a login result is
     * already being processed.
     */
    private void dismissAuthPage(){
        loginCallback.onResult("");
        JVerificationInterface.dismissLoginAuthActivity();
    }
}
