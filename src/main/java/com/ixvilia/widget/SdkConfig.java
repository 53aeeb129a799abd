/*
 * Gathers the SDK's server addresses, fixed strings and process-wide mutable state in static
 * fields that any class reads and writes directly. Addresses are built from two roots when the
 * class loads, and several are bases to be completed by appending, as their comments say. The
 * manifest, device and state groups start empty, zero or false and are filled at run time.
 * buildPayUrl, the one method, joins the order fields with the user and channel ids into a signed
 * pay-page address.
 */
package com.ixvilia.widget;

import android.net.Uri;

import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

import org.xutils.common.util.MD5;

/**
 * The SDK's addresses, constants and shared state.
 */
public class SdkConfig {
    /**
     * The address fields are not final, so one can be replaced at run time; the others keep the
     * strings they were given when the class loaded.
     */
    private static final String BASE = "https://api.sdk.example/";
    private static final String FILES = "https://files.sdk.example/files/";

    // ---- server addresses ----
    public static String loginUrl = BASE + "sdk/auth/login";
    /** + account + "/set-password" */
    public static String authBaseUrl = BASE + "sdk/auth/";
    /** + phone + "/" + code + "/login" */
    public static String phoneAuthBaseUrl = BASE + "sdk/phone/";
    public static String smsCodeUrl = BASE + "sdk/sms/send";
    public static String qqLoginUrl = BASE + "sdk/auth/qq";
    public static String wxLoginUrl = BASE + "sdk/auth/wx";
    public static String phoneClickLoginUrl = BASE + "sdk/auth/one-key";
    public static String tokenLoginUrl = BASE + "sdk/auth/token-login";
    public static String bindThirdUrl = BASE + "sdk/user/bind-third";
    public static String reportLoginUrl = BASE + "sdk/user/login-report";
    public static String profileSetupStateUrl = BASE + "sdk/user/setup";
    /** the login switch: "1" lets the login dialog open */
    public static String loginSwitchUrl = BASE + "sdk/config/switch";
    /** + "?game_id=": QQ and WeChat ids */
    public static String thirdPartyConfigUrl = BASE + "sdk/config/third";
    public static String reportConfigStatusUrl = BASE + "sdk/config/report";
    public static String adultDetailUrl = BASE + "sdk/realname/detail";
    public static String realnameUrl = BASE + "sdk/realname/submit";
    public static String eventReportUrl = BASE + "sdk/report/event";
    public static String buryingPointUrl = BASE + "sdk/report/action";
    /** + "?log=" */
    public static String loggerUrl = BASE + "sdk/report/log";
    /** startup and exit statistics, + "?" + query */
    public static String statUrl = BASE + "sdk/report/stat";
    public static String userOnlineAddUrl = BASE + "sdk/online/add";
    public static String userOnlineRemoveUrl = BASE + "sdk/online/remove";
    /** + signed role query */
    public static String gameUserInfoReportUrl = BASE + "sdk/role/report?";
    public static String payUrl = BASE + "h5/pay";
    public static String paymentStatusUrl = BASE + "sdk/pay/status";
    public static String paymentReportStatusUrl = BASE + "sdk/pay/report-status";
    public static String activityPopupUrl = BASE + "sdk/notice/activity-popup";
    /** + token */
    public static String sdkPopStatusUrl = BASE + "sdk/notice/status/";
    public static String sdkPopUrl = BASE + "sdk/notice/url";
    public static String vipRewardCountUrl = BASE + "sdk/tips/vip";
    public static String momentHintUrl = BASE + "sdk/tips/moment";
    /** + game id + giftCountPath or cardGiftListPath */
    public static String gameBaseUrl = BASE + "sdk/game/";
    /**
     * These paths start with "/" because they follow a game id: gameBaseUrl + "7" + giftCountPath
     * ends in sdk/game/7/gift-count.
     */
    public static String giftCountPath = "/gift-count";
    public static String cardGiftListPath = "/gift-list";
    /** + "?game_id=": the floating ball's side dialog */
    public static String giftItemsUrl = BASE + "sdk/float/left-items";
    public static String welfareInfoUrl = BASE + "sdk/welfare/current";
    public static String welfareStatusUrl = BASE + "sdk/welfare/status";
    public static String welfareRewardUrl = BASE + "sdk/welfare/draw";
    /**
     * h5Root and h5Base start equal; as separate fields, either can be reassigned on its own.
     */
    public static String h5Root = BASE + "h5/";
    public static String h5Base = BASE + "h5/";
    public static String protocolUrl = BASE + "h5/protocol";
    /** the welcome image */
    public static String welcomeImageUrl = FILES + "welcome.png";
    /** opened when the welcome image is tapped */
    public static String welcomeLinkUrl = BASE + "h5/";
    /** the sign-out dialog's image, and the page it opens */
    public static String signOutImageUrl = FILES + "signout.png";
    public static String gamesPageUrl = BASE + "h5/games";

    // ---- constants ----
    /** separates account and password in a saved entry, and saved entries; both go through split */
    public static String paramSeparator = ":zz:";
    /**
     * split takes a regex, and none of these characters is special in one, so both separators
     * split literally.
     */
    public static String entrySeparator = ";zz;";
    /** the login answer's action for a new account */
    public static String registerType = "register";
    /** the real-name answer's name and ID card fields */
    public static String realnameType = "realname";
    /**
     * These two strings are the JSON keys under which RealnameHelper sends the name and the ID
     * number.
     */
    public static String idcardType = "idcard";
    /** + user id: the stored flag that the guest time ran out */
    public static String youkeOnlineType = "youke_online_";
    /** game ids whose guests may play a while before the real-name check */
    public static String guestGameIds = "1098";
    /** game ids that turn tracking off */
    public static String noTrackingGameIds = "";
    /** "2": the welcome screen leads into login */
    public static String welcomeMode = "2";
    /** sign key when the manifest has no INFOKEY */
    public static String signKey = "zz-sign-key";

    // ---- set from the manifest, the channel and the server ----
    /** game id (GID) */
    public static String gameId = "";
    /** platform id (PID) */
    public static String platformId = "";
    /** INFOKEY */
    public static String infoKey = "";
    /** UKEY */
    public static String communicationKey = "";
    /** AGREECHECK "1": the agreement box starts ticked */
    public static boolean agreeChecked;
    public static boolean enableTrack;
    /** the channel's two parts */
    public static String channelId = "";
    public static String subChannelId = "";
    /** TTAPPID, KSAPPID, TRACKINGKEY: "1", as a missing value reads, turns that platform off */
    public static String ttAppId = "";
    public static String ksAppId = "";
    public static String trackingKey = "";
    /** third-party switch from the server */
    public static boolean thirdPartySwitch;
    /** Tracking reports switched on by the server */
    public static boolean serverTrackingOn;

    // ---- device ----
    /** IMEI, android id, IMSI, MAC, OAID, uuid, device id */
    public static String imei = "";
    public static String androidId = "";
    public static String imsi = "";
    public static String mac = "";
    public static String oaid = "";
    public static String uuid = "";
    public static String deviceId = "";
    /** manufacturer, product, brand, model, board, device, fingerprint, host, serial, release, language */
    public static String manufacturer = "";
    public static String product = "";
    public static String brand = "";
    public static String model = "";
    public static String board = "";
    public static String device = "";
    public static String fingerprint = "";
    public static String host = "";
    public static String serial = "";
    public static String release = "";
    public static String language = "";
    /**
     * Primitive fields here start at 0 or false until something sets them.
     */
    public static int sdkIntVersion;

    // ---- state ----
    public static User currentUser;
    /** user id of the logged-in player */
    public static String userId = "";
    /** real age of the verified player */
    public static int realAge;
    public static AgeLimit ageLimit;
    /** the login switch: the login dialog may open; loginSwitchUrl's answer replaces it */
    public static boolean loginDialogAllowed = true;
    /** true when the screen is wider than tall */
    public static boolean landscape;
    /** true once the welcome screen is gone */
    public static boolean welcomeGone;
    /** true while the game's screen is in front */
    public static boolean gameInFront;
    public static boolean initialized;
    public static boolean forceUpdate;
    public static boolean pendingLogin;
    /** the guest's time is up */
    public static boolean guestTimeUp;
    /** 4 WeChat, 5 Alipay while their app is open */
    public static int payAppType;
    /** the last cookie copied to a WebView */
    public static String lastCookie = "";

    /**
     * The pay page's address for the order, signed with the game's pay key: sign is the MD5 of
     * "game_id=..&user_id=..&...&ccid=.." (values as they are) plus the key.
     */
    public static String buildPayUrl(Order order, String gameId, String payKey) {
        // One fixed order feeds both the signed text and the query, so reordering changes the
        // sign.
        String[][] fields = {{"game_id", gameId}, {"user_id", userId}, {"order_no", order.getOrderNo()},
                {"goods_id", order.getGoodsId()}, {"goods_name", order.getGoodsName()}, {"amount", "" + order.getAmount()},
                {"price", "" + order.getPrice()}, {"cid", channelId}, {"ccid", subChannelId}};
        StringBuilder signed = new StringBuilder();
        // payUrl is read at call time, so a replaced payUrl is used.
        Uri.Builder url = Uri.parse(payUrl).buildUpon();
        for (String[] field : fields) {
            // The first pair gets no leading "&", giving "game_id=7&user_id=42&...&ccid=2".
            signed.append(signed.length() == 0 ? "" : "&").append(field[0]).append('=').append(field[1]);
            // appendQueryParameter percent-encodes each value while the signed text keeps it raw:
            // a goods_name of "a b" is signed as "a b" but sent as a%20b.
            url.appendQueryParameter(field[0], field[1]);
        }
        // The key is appended with no separator, so sign = MD5("game_id=...&ccid=..." + payKey),
        // added as the last query parameter.
        return url.appendQueryParameter("sign", MD5.md5(signed + payKey)).build().toString();
    }
}
