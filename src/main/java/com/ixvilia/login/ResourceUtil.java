/*
 * Keeps the SDK's login-side state in local storage and in static config: the saved token, the
 * last login response, the account history and current account, the per-user anti-addiction
 * duration, and manifest and device values copied into SdkConfig. processLoginResult is the hub
 * after any successful login. It saves the token, builds the user, reports the event, stores the
 * account through saveAccount (which relies on findAccountEntry, addAccount and getAccounts) and
 * ends with a real-name check. The history is one string in the "search_history" preferences:
 * entries are joined by SdkConfig.entrySeparator, and each entry is account, paramSeparator,
 * password. Everything is static, so all callers share one copy of this state.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.se7en.utils.SystemUtil;
import com.zz2217.ZzHelpActivity;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkController;
import com.ixvilia.analytics.AnalyticsFacade;
import com.ixvilia.analytics.LocalPhoneTimer;
import com.ixvilia.bean.User;
import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.widget.AgeLimit;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.DailyRecordChecker;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.RealnameHelper;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResourceUtil {
    //获取app的资源id
    public static int getResId(String name, String defType, Context context) {
        // Looks the resource up by name in the app's own package at run time; Android returns 0
        // when no resource of that name and type exists, so callers get 0 rather than an
        // exception.
        return context.getResources().getIdentifier(name, defType,
                context.getPackageName());
    }

    /**
     * 保存历史账号
     */
    private static String accountsKey = "accounts";
    /**
     * 保存当前使用的账号
     */
    private static String nowAccountKey = "nowAccount";
    /**
     * 保存手机一键登录的手机号
     */
    private static String phoneKey = "phone";

    /**
     * Used both as the preference key for the saved token and as the field name read from the
     * login response in processLoginResult and parseUser.
     */
    public static String tokenKey = "token";

    /**
     * 1登录2绑定
     */
    public static int loginType = 1;

    /**
     * Kept across calls so showRealNameDialog can see whether a dialog is already on screen and
     * not open a second one.
     */
    private static AuthDialog authDialog;

    /**
     * 检查防沉迷数据，如果是不是同一天，说明游戏时长应该从0开始计算
     *
     * @return 返回值修正过的防沉迷数据
     */
    public static AgeLimit loadAgeLimit(AgeLimit ageLimit) {
        // The storage key must be derived exactly as saveAgeLimit derives it: uid plus the suffix,
        // then Base64 with DEFAULT flags. A mismatch makes every read miss, and the duration is
        // then always reset to 0.
        String ageLimitKey = ageLimit.getUid() + "ageLimit";
        try {
            String _ageLimitKey = new String(Base64.encode(ageLimitKey.getBytes(), Base64.DEFAULT));
            String strAgeLimit = SystemUtil.getSharedString(_ageLimitKey);
            if (!StringUtils.isEmpty(strAgeLimit)) {
                // The stored value is Base64 of AgeLimit.toJson(), as written by saveAgeLimit, so
                // it is decoded before parsing.
                strAgeLimit = new String(Base64.decode(strAgeLimit, Base64.DEFAULT));
                AgeLimit oldAgeLimit = AgeLimit.fromJson(strAgeLimit);
                // A record that does not parse leaves the incoming duration untouched rather than
                // zeroing it.
                if (oldAgeLimit == null) {
                    return ageLimit;
                } else if (DailyRecordChecker.isTodayRecorded()) {
                    /** 如果是同一天保存的，说明原来的游戏时长依然有效 */
                    ageLimit.setDuration(oldAgeLimit.getDuration());
                    // Whether the old duration still counts is decided by DailyRecordChecker, not
                    // by any date inside the stored record; only the duration is copied, and every
                    // other field comes from the argument.
                    return ageLimit;
                }
            }
            /** 其余情况一律清零 */
            ageLimit.setDuration(0);
        } catch (Exception e) {
            // On any exception the argument is returned as it came in, so its duration is neither
            // restored nor cleared.
            e.printStackTrace();

        }
        return ageLimit;
    }

    /**
     * Returns the whole stored entry (account plus password) of the first history entry whose
     * account part matches, or "" when none does; saveAccount uses it to recover a previously
     * saved password.
     */
    public static String findAccountEntry(String account) {
        /**
         * 检查是否已经存在相同的账号记录
         */
        List<String> accounts = getAccounts();
        for (String accountEntry : accounts) {
            // split takes a regular expression, and an entry without the separator yields the
            // whole entry as its account part.
            String existAccount = accountEntry.split(SdkConfig.paramSeparator)[0];
            if (existAccount.equals(account)) {
                return accountEntry;
            }
        }
        return "";
    }

    public static void openHelpPage(Activity activity, String url, String title, String position) {
        // Delegates with an empty screen, so the "2" test in the five-argument form never matches.
        openHelpPage(activity, url, title, position, "");
    }

    public static void openHelpPage(Activity activity, String url, String title, String position, String screen) {
        // Any exception, such as no activity able to handle the intent, is swallowed and nothing
        // opens.
        try {
            // && binds tighter than ||. The in-app page opens when SUPPORT_VERTICAL is "support",
            // or when screen is not "2" and the URL is either outside SdkConfig.h5Root or is the
            // protocol page. For example, a page under h5Root other than the protocol page, with
            // no such metadata, goes to the external VIEW intent.
            if (AppInfoUtils.getMetaData(activity, "SUPPORT_VERTICAL").equals("support")
                    || (!url.startsWith(SdkConfig.h5Root) || url.equals(SdkConfig.protocolUrl)) && !StringUtils.toSafeString(screen).equals("2")) {
                Bundle data = new Bundle();
                data.putString("url", url);
                data.putString("title", title);
                data.putString("screen", screen);
                data.putString("tag", position);
                Intent intent = new Intent(activity, ZzHelpActivity.class);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else {
                // Hands the URL to whatever app handles a VIEW intent for it.
                Intent ieIntent = new Intent();
                ieIntent.setAction("android.intent.action.VIEW");
                ieIntent.setData(Uri.parse(url));
                activity.startActivity(ieIntent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 初始化游戏配置信息
     */
    public static void initSdkConfig(Context activity) {
        // Fields are filled one by one from manifest metadata. If a read throws, earlier fields
        // keep their new values and later ones keep what they had, and the error goes only to the
        // remote log.
        try {
            /**
             * 游戏id->gameId
             */
            SdkConfig.gameId = AppInfoUtils.getMetaData(activity, "GID");
            /**
             * 平台id->platformId
             */
            SdkConfig.platformId = AppInfoUtils.getPlatformId(activity);
            SdkConfig.infoKey = AppInfoUtils.getInfoKey(activity);
            /**
             * 通信秘钥->communicationKey
             */
            SdkConfig.communicationKey = AppInfoUtils.getMetaData(activity, "UKEY");
            /**
             * test参数
             */
            SdkConfig.agreeChecked = AppInfoUtils.getMetaData(activity, "AGREECHECK").equals("1");
            // Tracking is off only for game ids listed in SdkConfig.noTrackingGameIds;
            // agreeChecked above is true only when AGREECHECK is exactly "1".
            if (SdkConfig.noTrackingGameIds.contains(SdkConfig.gameId)) {
                SdkConfig.enableTrack = false;
            } else {
                SdkConfig.enableTrack = true;
            }
        } catch (Exception e) {
            ServerApi.sendRemoteLog("initEx=" + e.toString());
            ServerApi.sendRemoteLog("initEx=" + e);
            ServerApi.sendRemoteLog("initEx=" + e.getMessage());
        }
    }

    /**
     * 显示实名认证弹窗
     */
    public static void showRealNameDialog(final BaseCallBack callback) {
        // The dialog must be built and shown on the UI thread of the SDK's current activity, so
        // the work is posted there.
        SdkController.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a dialog is already showing, this call does nothing and its callback is never
                // invoked; the earlier dialog's callback stays in charge.
                if (authDialog != null && authDialog.isShowing()) {
                    return;
                }
                // After the user completes the dialog, the callback goes to the server's real-name
                // status check, using whatever SdkConfig.userId holds at that moment.
                authDialog = new AuthDialog(SdkController.getInstance().getActivity(), new RealnameHelper.RealnameCallback() {
                    @Override
                    public void onSuccess() {
                        //查询实名状态
                        ServerApi.checkRealNameStatus(SdkConfig.userId, callback);
                    }
                });
                authDialog.show();
            }
        });
    }

    /**
     * @param callBack
     * @param object   登录成功后返回的信息
     */
    public static void processLoginResult(BaseCallBack callBack, JSONObject object) {
        // Steps run in order and are not rolled back. Suppose a later getString throws because a
        // field such as action, method, reg_time, login_name or password is missing. The token and
        // current user are then already saved, and the catch reports failure through
        // SdkController.onLoginFailed rather than through callBack.
        try {
            // getString throws when the response has no token, so such a response fails before
            // anything is stored.
            saveToken(object.getString(tokenKey));
            SdkConfig.currentUser = ResourceUtil.parseUser(object.toString());
            // This path reports failure to the caller with code 2, unlike the catch below.
            if (SdkConfig.currentUser == null) {
                SdkController.getInstance().showToast("登录失败:" + object.toString());
                Logger.logInfo("loginFail", "获取用户信息失败");
                callBack.failed(2, "获取用户信息失败");
                return;
            }
            ServerApi.login(SdkController.getInstance().appContext, false, callBack);
            SdkConfig.userId = SdkConfig.currentUser.getUserId();
            // Only an action equal to SdkConfig.registerType counts as a registration. It sets a
            // per-user flag keyed by registerType plus userId, so userId must be assigned first,
            // as it is on the line above.
            if (StringUtils.toSafeString(object.getString("action")).equals(SdkConfig.registerType)) {
                //标记是否首次登陆的标记为true
                SystemUtil.setSharedBoolean(SdkConfig.registerType + SdkConfig.userId, true);
                LocalPhoneTimer.start();
                AnalyticsFacade.reportRegister(SdkController.getInstance().appContext, object.getString("method"), true);
            } else {
                AnalyticsFacade.reportLogin(SdkController.getInstance().appContext, object.getString("method"), true);
            }
            SystemUtil.setSharedString("reg_time", object.getString("reg_time"));
            // The full response is kept under "object" so restoreLastUser can rebuild the user on
            // a later start.
            SystemUtil.setSharedString("object", object.toString());
            // QQ logins pass an empty password, which makes saveAccount keep any password already
            // stored for that name.
            saveAccount(object.getString("login_name"), StringUtils.toSafeString(object.getString("password")));
            if (LoginDialog.instance != null && LoginDialog.instance.isShowing()) {
                LoginDialog.instance.dismiss();
            }
            ServerApi.checkRealNameStatus(SdkConfig.currentUser.getUserId(), callBack);
        } catch (Exception e) {
            e.printStackTrace();
            ServerApi.sendRemoteLog("loginerr=" + e.getMessage());
            SdkController.getInstance().onLoginFailed();
        }
    }

    /**
     * Net effect: the first entry whose account matches is removed, and account plus password is
     * appended at the end only when password is non-empty; with an empty password the account is
     * simply dropped from the history. For example, with entries a and b, addAccount("b", "")
     * leaves a, and addAccount("c", "3") leaves a, b, c, with c's password 3.
     */
    public static void addAccount(String account, String password) {
        SharedPreferences sp = SdkController.getInstance().appContext.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        List<String> accounts = getAccounts();
        /**
         * 将记录中的账号添加到历史账号列表
         */
        boolean found = false;
        // The list is never empty, because getAccounts returns one empty entry for empty storage.
        // The last-index branch therefore always runs for an account not yet present.
        for (int i = 0; i < accounts.size(); i++) {
            String existAccount = accounts.get(i).split(SdkConfig.paramSeparator)[0];
            if (existAccount.equals(account)) {
                found = true;
                accounts.remove(i);
                break;
            } else if (i == accounts.size() - 1) {
                /** 没有相同账号时add，下一轮会匹配到刚添加的记录并按密码是否为空重新处理 */
                accounts.add(account + SdkConfig.paramSeparator + password);
            }
        }
        if (found) {
            if (!StringUtils.isEmpty(password)) {
                accounts.add(account + SdkConfig.paramSeparator + password);
            }
        }
        StringBuilder accountBuilder = new StringBuilder();
        for (String entry : accounts) {
            // The length test avoids a leading separator and also drops the blank entry that empty
            // storage produces: a list of an empty entry followed by entry c is written as just c.
            accountBuilder.append(accountBuilder.length() == 0 ? entry : SdkConfig.entrySeparator + entry);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(accountsKey, accountBuilder.toString());
        // commit writes synchronously, so saveAccount can read the updated list right after
        // calling this.
        editor.commit();
    }

    /**
     * optString turns missing fields into empty strings, so a User is built whenever the text is a
     * JSON object; null comes back only when parsing throws.
     */
    public static User parseUser(String loginString) {
        User user = null;
        try {
            JSONObject jsonObject = new JSONObject(loginString);
            user = new User(jsonObject.optString(tokenKey), jsonObject.optString("user_id"), jsonObject.optString("login_name"), jsonObject.optString("nickname"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static List<String> getAccounts() {
        SharedPreferences sp = SdkController.getInstance().appContext.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        /**
         * 获取账号列表
         */
        String accountInfo = sp.getString(accountsKey, "");
        List<String> accounts = new ArrayList<>();
        // An empty stored string splits into one empty element, so the returned list is never
        // empty; it is a fresh ArrayList that addAccount edits in place.
        String accountArray[] = accountInfo.split(SdkConfig.entrySeparator);
        // 记录中含有密码，日志只输出条数
        Logger.logInfo("getAccounts", String.valueOf(accountArray.length));
        for (int i = 0; i < accountArray.length; i++) {
            accounts.add(accountArray[i]);
        }
        return accounts;
    }


    public static void loadDeviceInfo(Context context) {
        // Any exception stops the copying at that field; the rest of SdkConfig keeps its previous
        // values and nothing is logged.
        try {
            SdkConfig.imei = DeviceInfo.getImei(context);
            SdkConfig.androidId = DeviceInfo.getAndroidId(context);
            SdkConfig.imsi = DeviceInfo.getSubscriberId(context);
            SdkConfig.mac = DeviceInfo.getMacAddress(context);
            SdkConfig.uuid = DeviceInfo.getUuid(context);
            SdkConfig.deviceId = DeviceInfo.getDeviceId(context);
            SdkConfig.manufacturer = DeviceInfo.getManufacturer();
            SdkConfig.product = DeviceInfo.getProduct();
            SdkConfig.brand = DeviceInfo.getBrand();
            SdkConfig.model = DeviceInfo.getModel();
            SdkConfig.board = DeviceInfo.getBoard();
            SdkConfig.device = DeviceInfo.getDevice();
            SdkConfig.fingerprint = DeviceInfo.getFingerprint();
            SdkConfig.host = DeviceInfo.getHost();
            SdkConfig.serial = DeviceInfo.getSerial();
            SdkConfig.sdkIntVersion = DeviceInfo.getSdkInt();
            SdkConfig.language = DeviceInfo.getLanguage();
            SdkConfig.release = DeviceInfo.getOsVersion();
        } catch (Exception e) {

        }
    }

    public static void saveAgeLimit(AgeLimit ageLimit) {
        try {
            String ageLimitKey = ageLimit.getUid() + "ageLimit";
            // Must match the key built in loadAgeLimit; the value is Base64 of the JSON so
            // loadAgeLimit can decode it back.
            ageLimitKey = new String(Base64.encode(ageLimitKey.getBytes(), Base64.DEFAULT));
            SystemUtil.setSharedString(ageLimitKey, new String(Base64.encode(ageLimit.toJson().getBytes(), Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Puts the account first in the history, with no duplicate, and makes it the current account.
     * An existing entry is removed through addAccount, and its saved password is reused when the
     * new one is empty. For example, with history b (password 2) then a (password 1),
     * saveAccount("a", "") stores a with password 1 followed by b.
     */
    public static void saveAccount(String account, String password) {
        SharedPreferences sp = SdkController.getInstance().appContext.getSharedPreferences("search_history", Context.MODE_PRIVATE);

        String oldAccount = sp.getString(accountsKey, "");
        StringBuilder nowAccountBuilder = new StringBuilder();

        String oldAccountEntry = findAccountEntry(account);
        if (!StringUtils.isEmpty(oldAccountEntry)) {
            addAccount(account, "");
            // Re-read because addAccount just rewrote the list without this account; the value
            // read above would still contain it.
            oldAccount = sp.getString(accountsKey, "");
            if (StringUtils.isEmpty(password)) {
                nowAccountBuilder.append(oldAccountEntry);
            } else {
                nowAccountBuilder.append(account);
                nowAccountBuilder.append(SdkConfig.paramSeparator);
                nowAccountBuilder.append(password);
            }
        } else {
            nowAccountBuilder.append(account);
            nowAccountBuilder.append(SdkConfig.paramSeparator);
            nowAccountBuilder.append(password);
        }

        /**
         * 将当前记录设置为 nowAccount
         */
        setNowAccount(nowAccountBuilder.toString());

        // The new entry is prepended, and no separator is added when there are no other entries.
        if (!StringUtils.isEmpty(oldAccount)) {
            nowAccountBuilder.append(SdkConfig.entrySeparator);
        }
        nowAccountBuilder.append(StringUtils.toSafeString(oldAccount));
        // 记录中含有密码，日志只输出账号
        Logger.logInfo("Newaccounts", account);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(accountsKey, nowAccountBuilder.toString());
        editor.commit();
    }

    public static void setNowAccount(String account) {
        SystemUtil.setSharedString(nowAccountKey, account);
    }

    public static boolean isAutoLogin() {
        // Defaults to true when the flag was never stored.
        return SystemUtil.getSharedBoolean("autoLogin", true);
    }

    public static String getNowAccount() {
        // Holds the whole entry, account plus paramSeparator plus password, as written by
        // saveAccount and RetrievePasswordDialog.
        String nowAccount = SystemUtil.getSharedString(nowAccountKey, "");
        return StringUtils.isEmpty(nowAccount) ? "" : nowAccount;
    }

    public static void setPhone(String phone) {
        SystemUtil.setSharedString(phoneKey, phone);
    }

    public static String getPhone() {
        String phone = SystemUtil.getSharedString(phoneKey, "");
        return StringUtils.isEmpty(phone) ? "" : phone;
    }

    public static void saveToken(String token) {
        SystemUtil.setSharedString(tokenKey, token);
    }

    public static String getToken() {
        return SystemUtil.getSharedString(tokenKey, "");
    }

    public static Boolean hasToken() {
        String token = SystemUtil.getSharedString(tokenKey, "");
        // Only an empty stored token counts as missing; any non-empty value returns true without
        // further checks.
        if (token.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the user from the response saved by processLoginResult. It returns true and sets
     * SdkConfig.currentUser only when both user id and token are present, and it leaves
     * SdkConfig.userId unchanged.
     */
    public static boolean restoreLastUser() {
        String savedUserJson = SystemUtil.getSharedString("object", "");
        if (!TextUtils.isEmpty(savedUserJson)) {
            User user = parseUser(savedUserJson);
            if (user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getToken())) {
                SdkConfig.currentUser = user;
                return true;
            }
        }
        return false;
    }
}
