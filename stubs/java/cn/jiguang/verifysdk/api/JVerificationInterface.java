package cn.jiguang.verifysdk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Stand-in for the one-key phone verification SDK, which no registry serves. It answers from the
 * device: verification is possible only with a ready SIM that knows its line number. loginAuth
 * shows a plain auth page, on the app's drawable that the config names, with the masked number,
 * the login button and the custom views; login
 * hands the VerifyListener a token made from the number (6000), back cancels (6001).
 */
public class JVerificationInterface {
    private static boolean initSuccess;
    private static JVerifyUIConfig landscapeConfig, portraitConfig;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog authPage;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = true;
        callback.onResult(8000, "init success");
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY && !TextUtils.isEmpty(lineNumber(tm));
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean enabled = checkVerifyEnable(context);
        listener.onResult(enabled ? 7000 : 2016, enabled ? "prelogin success" : "verification unavailable", new JSONObject());
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig landscape, JVerifyUIConfig portrait) {
        landscapeConfig = landscape;
        portraitConfig = portrait;
    }

    public static void loginAuth(final Context context, boolean autoFinish, final VerifyListener listener, AuthPageEventListener eventListener) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!checkVerifyEnable(context)) {
            listener.onResult(2016, "verification unavailable", "", new JSONObject());
            return;
        }
        final String number = lineNumber(tm);
        final String operator = tm.getSimOperatorName();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                showAuthPage(context, number, operator, listener);
            }
        });
    }

    /** The page runs on the main thread, wherever loginAuth was called from. */
    private static void showAuthPage(final Context context, final String number, final String operator, final VerifyListener listener) {
        JVerifyUIConfig config = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? landscapeConfig : portraitConfig;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundResource(context.getResources().getIdentifier(config.authBGImgPath, "drawable", context.getPackageName()));
        TextView numberView = new TextView(context);
        numberView.setText(number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        page.addView(numberView);
        Button login = new Button(context);
        login.setText(config.logBtnText);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(6000, Base64.encodeToString(number.getBytes(), Base64.NO_WRAP), operator, new JSONObject());
            }
        });
        page.addView(login);
        for (final View custom : config.customViews.keySet()) {
            final JVerifyUIClickCallback callback = config.customViews.get(custom);
            if (custom.getParent() != null) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicked(context, v);
                }
            });
            page.addView(custom);
        }
        authPage = new Dialog(context);
        authPage.setContentView(page);
        authPage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onResult(6001, "cancel", operator, new JSONObject());
            }
        });
        authPage.show();
    }

    public static void dismissLoginAuthActivity() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (authPage != null && authPage.isShowing()) {
                    authPage.dismiss();
                }
            }
        });
    }

    private static String lineNumber(TelephonyManager tm) {
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
