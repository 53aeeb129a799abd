/*
 * Connects the host game to login, payment, notices and analytics once SdkManager is not verified.
 * init sets up the application context, configuration and the message handler. initActivity then
 * stores the activity and callback and asks for the phone-state permission, which unlocks the work
 * in initAfterPermission. Public entry points either run on currentActivity's UI thread or send a
 * coded message to messageHandler, whose switch shows toasts, the login dialog or online-time
 * notices, or reports order analytics. Login goes through checkLogin, which prefers one-key login.
 * loginWithAutoCheck first offers the saved user behind a three-second auto-login dialog.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.se7en.utils.DeviceUtils;
import com.se7en.utils.SystemUtil;
import com.tencent.tauth.Tencent;
import com.ixvilia.analytics.AnalyticsFacade;
import com.ixvilia.analytics.DeviceInfoReporter;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.dialog.MessageDialog;
import com.ixvilia.dialog.SignOutDialog;
import com.ixvilia.dialog.StringCallback;
import com.ixvilia.floating.FloatingViewManager;
import com.ixvilia.login.AutoLoginDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.login.TencentConstants;
import com.ixvilia.login.onekey.OneKeyLogin;
import com.ixvilia.manager.SdkManager;
import com.ixvilia.net.HttpClient;
import com.ixvilia.pay.PayDialogFragment;
import com.ixvilia.pay.PayResultPoller;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CallbackHelper;
import com.ixvilia.widget.CrashHandler;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.OaidUtil;
import com.ixvilia.widget.PermissionHelper;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.ServerApi;
import com.ixvilia.widget.StatReporter;
import com.ixvilia.widget.StringUtils;
import com.ixvilia.widget.Task;
import com.ixvilia.widget.TimeUtil;
import com.ixvilia.widget.TimerManager;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

/**
 * Singleton fallback backend. Most methods dereference currentActivity, callBack or
 * messageHandler, so initActivity and init must have run before them.
 */
public class SdkController {
    /**
     * Set by init from the Application; toasts and analytics calls use it instead of the activity.
     */
    public Context appContext;
    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile SdkController instance;
    /**
     * Set true by onPause and false by onResume.
     */
    public boolean paused = false;
    public Activity currentActivity;
    /**
     * Last toast shown for message 256; kept so the next one can cancel it first.
     */
    public Toast toast;
    /**
     * Tick counter for startLoginPolling, reset to 0 each time polling starts.
     */
    int retryCount = 0;
    public BaseCallBack callBack;
    /**
     * Created by initHandler during init, bound to the looper of the thread that runs init.
     */
    public Handler messageHandler;
    /**
     * Gate for postEmptyMessage: once true, further calls send nothing until it is set back to
     * false.
     */
    public boolean eventPending = false;
    /**
     * Set by initActivity and cleared by initAfterPermission; while true, onResume asks for the
     * permission again.
     */
    public boolean permissionPending = false;

    private void showSignOutDialog(Activity activity) {
        new SignOutDialog(activity, true).show();
    }

    /**
     * Reached from the auto-login timer once its three seconds pass without the dialog's listener
     * firing.
     */
    private void loginWithSavedUser(Activity activity, BaseCallBack baseCallBack) {
        ServerApi.login(activity, true, baseCallBack);
    }

    private void showPayDialog(Activity activity, Order order, BaseCallBack baseCallBack) {
        // The fragment gets the order and callback; it is shown with an empty tag on the
        // activity's fragment manager.
        PayDialogFragment payDialogFragment = new PayDialogFragment(order, baseCallBack);
        payDialogFragment.show(activity.getFragmentManager(), "");
    }

    /**
     * Each guard falls back to checkLogin and returns: auto-login must be on, a token must be
     * stored and the last user must restore before the auto-login dialog appears.
     */
    private void loginWithAutoCheck(Activity activity, BaseCallBack baseCallBack) {
        if (!ResourceUtil.isAutoLogin()) {
            checkLogin();
            return;
        }
        if (!ResourceUtil.hasToken()) {
            checkLogin();
            return;
        }
        if (!ResourceUtil.restoreLastUser()) {
            checkLogin();
            return;
        }
        final AutoLoginDialog autoLoginDialog = new AutoLoginDialog(activity);
        // The timer and the dialog listener race. If 3000 ms pass first, the timer dismisses the
        // dialog and logs in the saved user. If the listener fires first, it cancels the timer and
        // takes the normal login path.
        final Timer loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoLoginDialog.dismiss();
                loginWithSavedUser(activity, baseCallBack);
            }
        }, 3000);
        autoLoginDialog.setListener(new StringCallback() {
            @Override
            public void onResult(String result) {
                // Cancelling first stops the pending timed login, so the saved user is not logged
                // in after the dialog reported a choice.
                loginTimer.cancel();
                checkLogin();
            }
        });
        autoLoginDialog.setLoginName(SdkConfig.currentUser.getLoginName());
        autoLoginDialog.show();
    }

    public static SdkController getInstance() {
        // The first null check skips locking once the instance exists. The second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SdkController.class) {
                if (instance == null) {
                    instance = new SdkController();
                }
            }
        }
        return instance;
    }

    /**
     * Called from startLoginPolling on the Timer thread. It notifies the callback there, then
     * moves to the UI thread for loginWithAutoCheck, which shows dialogs.
     */
    private void notifyLoginTimeout() {
        CallbackHelper.notifyCallback(callBack);
        ensureActivity();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginWithAutoCheck(currentActivity, callBack);
            }
        });
    }

    /**
     * The body runs only when the stored permission flag and permissionPending are both true. It
     * clears permissionPending first so it runs once per initActivity. An exception skips the
     * remaining steps without any report.
     */
    private void initAfterPermission() {
        try {
            boolean isPermissions = SystemUtil.getSharedBoolean("isPermissions", false);
            if (isPermissions && permissionPending) {
                permissionPending = false;
                ResourceUtil.loadDeviceInfo(appContext);
                new OaidUtil(appContext);
                SdkConfig.forceUpdate = true;
                OneKeyLogin.init(appContext);
                AnalyticsFacade.init(currentActivity.getApplication());
                AnalyticsFacade.startDeviceCheck(currentActivity);
                DeviceInfoReporter.stop();
                DeviceInfoReporter.start();
            }

        } catch (Exception ex) {
        }
    }

    public void showDialog() {
        // Returns while the shared LoginDialog.instance is showing, so repeated requests do not
        // stack login dialogs.
        if (LoginDialog.instance != null && LoginDialog.instance.isShowing()) {
            return;
        }
        LoginDialog loginDialog = new LoginDialog(currentActivity);
        loginDialog.show();
    }

    public void postEmptyMessage(int msgType) {
        // Only a call made while eventPending is false reaches the handler. For example, calls
        // with 257 then 289 send only 257.
        if (!eventPending) {
            eventPending = true;
            messageHandler.sendEmptyMessage(msgType);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes go to the Tencent SDK, with the shared QQ login listener;
        // other results are ignored here.
        if (requestCode == 10102 || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, TencentConstants.qqLoginListener);
        }
    }

    /**
     * Any exception skips the rest of the steps, so SdkConfig.initialized is set only when every
     * step before it succeeds. The exception is logged three ways.
     */
    public void init(Application application) {
        try {
            appContext = application.getApplicationContext();
            SdkConfig.forceUpdate = false;
            x.Ext.init(application);
            x.Ext.setDebug(true);
            CrashHandler.getInstance().init(application);
            ResourceUtil.initSdkConfig(appContext);
            AppInfoUtils.readChannel(appContext);
            SystemUtil.setContext(application.getApplicationContext());
            DeviceUtils.setContext(application.getApplicationContext());
            ServerApi.loadThirdPartyConfig(appContext);
            // The handler is created here, so showToast, requestDialog and postEmptyMessage need
            // init to have completed.
            initHandler();
            // With checked true, SdkCore routes later calls instead of only recording them as
            // pending; it is set before resumeState runs.
            SdkManager.getInstance().checked = true;
            SdkManager.getInstance().resumeState();
            // The three values are read by key from the application's metadata.
            SdkConfig.ksAppId = AppInfoUtils.getMetaData(application, "KSAPPID");
            SdkConfig.ttAppId = AppInfoUtils.getMetaData(application, "TTAPPID");
            SdkConfig.trackingKey = AppInfoUtils.getMetaData(application, "TRACKINGKEY");
            PayResultPoller.fetchTrackingConfig(null);
            SdkConfig.initialized = true;
        } catch (Exception ex) {
            Logger.logInfo("initEx=", ex.toString());
            Logger.logInfo("initEx=", ex + "");
            Logger.logInfo("initEx=", ex.getMessage());
        }

    }

    public void report(final GUserinfo guserinfo) {
        // A null user info is ignored.
        if (guserinfo != null) {
            ServerApi.uploadUserInfo(guserinfo);
        }
    }


    /**
     * Runs on currentActivity's UI thread. The dialog opens when there is no ageLimit, or
     * when checkPaymentLimit returns false for amount × price (for example 2 × 600 = 1200). The
     * order-start event is reported even when the dialog is not shown.
     */
    public void pay(final Order order) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.ageLimit != null) {
                    if (!SdkConfig.ageLimit.checkPaymentLimit(order.getAmount() * order.getPrice())) {
                        showPayDialog(currentActivity, order, callBack);
                    }
                } else {
                    showPayDialog(currentActivity, order, callBack);
                }
                AnalyticsFacade.onOrderStart(appContext, order);
            }
        });
    }

    public void loginFail(String message) {
        // With a null or empty message, the callback gets code 2 with a default text and login
        // restarts through checkLogin. With a message, the callback gets it and it is logged, with
        // no retry.
        if (TextUtils.isEmpty(message)) {
            callBack.failed(2, "登录失败");
            checkLogin();
        } else {
            callBack.failed(2, message);
            Logger.logInfo("loginFail2", message);
        }
    }

    public void authRealName() {
        ResourceUtil.showRealNameDialog(callBack);
    }

    /**
     * Starts from the zz_online_15 title and message and overrides them by code. 263 changes only
     * the title, 265 and 272 change both, and 261 changes the title and uses the 15-day message.
     * 262 and any other code keep the defaults.
     */
    public void showOnlineTip(int code) {
        String title = StringUtils.getResString(ResourceUtil.getResId("zz_online_15", "string", currentActivity));
        String message = StringUtils.getResString(ResourceUtil.getResId("zz_online_15_msg", "string", currentActivity));
        String signOut = StringUtils.getResString(ResourceUtil.getResId("zz_sign_out", "string", currentActivity));
        if (code == 263) {
            title = StringUtils.getResString(ResourceUtil.getResId("zz_online_3", "string", currentActivity));
        }
        if (code == 265) {
            title = StringUtils.getResString(ResourceUtil.getResId("zz_online_time_msg", "string", currentActivity));
            message = StringUtils.getResString(ResourceUtil.getResId("zz_online_time", "string", currentActivity));
        }
        if (code == 272) {
            title = StringUtils.getResString(ResourceUtil.getResId("zz_online_15_day", "string", currentActivity));
            message = StringUtils.getResString(ResourceUtil.getResId("zz_online_15_day_msg", "string", currentActivity));
        }
        if (code == 261) {
            title = StringUtils.getResString(ResourceUtil.getResId("zz_online_1", "string", currentActivity));
            message = StringUtils.getResString(ResourceUtil.getResId("zz_online_15_day_msg", "string", currentActivity));
        }
        final MessageDialog dialog = new MessageDialog(currentActivity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        // The single button dismisses the dialog, finishes the current activity and calls
        // System.exit(0), ending the process.
        dialog.setConfirm(signOut, new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                currentActivity.finish();
                System.exit(0);
            }
        });
        // Not cancelable, so the button above is the intended way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called by SdkCore.onDestroy on this backend; it refreshes, then destroys, the floating view
     * and cancels the shared timer.
     */
    public void releaseSdk(Activity activity) {
        FloatingViewManager.getInstance().refresh();
        FloatingViewManager.getInstance().destroy();
        StatReporter.checkExit();
        TimerManager.cancelTimer();
    }

    /**
     * Keeps the activity and callback for later calls. Marks permission work pending until the
     * phone-state request completes. welcomeGone is reset to false here and set true again by the
     * welcome screen. landscape records whether the screen is wider than tall.
     */
    public void initActivity(final Activity activity, BaseCallBack baseCallBack) {
        currentActivity = activity;
        callBack = baseCallBack;
        permissionPending = true;
        //权限申请
        PermissionHelper.getInstance().requestPhoneStatePermission(currentActivity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onComplete() {
                // The flag must be stored before initAfterPermission, which runs only when the
                // stored flag reads true.
                SystemUtil.setSharedBoolean("isPermissions", true);
                initAfterPermission();
            }
        });
        SdkConfig.welcomeGone = false;
        if (DeviceInfo.getScreenWidth(activity) > DeviceInfo.getScreenHeight(activity)) {
            SdkConfig.landscape = true;
        } else {
            SdkConfig.landscape = false;
        }
        StatReporter.reportStartup();
    }


    /**
     * 统一Toast消息提示入口方法
     */
    public void showToast(String msg) {
        // Goes through messageHandler, so callers on any thread can use it. The handler shows
        // nothing for empty text and cancels the previous toast.
        Message message = new Message();
        message.what = 256;
        message.obj = msg;
        messageHandler.sendMessage(message);
    }

    public void exit() {
        // Before initActivity has stored an activity, the call returns silently.
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSignOutDialog(currentActivity);
            }
        });

    }

    public void onPause(Activity activity) {
        SdkConfig.gameInFront = false;
        // Analytics pause is reported only once the permission flag is stored, matching onResume.
        if (SystemUtil.getSharedBoolean("isPermissions", false)) {
            AnalyticsFacade.onPause(activity);
        }
        FloatingViewManager.getInstance().refresh();
        Logger.logInfo("==MainonDestroy", "onPause");
        paused = true;
    }

    public BaseCallBack getCallBack() {
        return callBack;
    }

    public void onResume(final Activity activity) {
        // While permission work is still pending, it asks again. Completion stores the flag, runs
        // initAfterPermission and reports the resume to analytics.
        if (permissionPending) {
            PermissionHelper.getInstance().requestPhoneStatePermission(activity, new PermissionHelper.PermissionCallback() {
                @Override
                public void onComplete() {
                    SystemUtil.setSharedBoolean("isPermissions", true);
                    initAfterPermission();
                    AnalyticsFacade.onResume(activity);
                }
            });

        }
        // If the flag is already stored, the resume is reported here as well.
        if (SystemUtil.getSharedBoolean("isPermissions", false)) {
            AnalyticsFacade.onResume(activity);
        }
        FloatingViewManager.getInstance().hide();
        SdkConfig.gameInFront = true;
        // payAppType goes back to 0 on every resume, and any HttpClient loading indicator is
        // dismissed below.
        SdkConfig.payAppType = 0;
        Logger.logInfo("==MainonDestroy", "onResume");
        paused = false;
        HttpClient.dismissLoading();
    }

    /**
     * For example, channelId "s1" and subChannelId "p" give "s1_p".
     */
    public String getCid() {
        return SdkConfig.channelId + "_" + SdkConfig.subChannelId;
    }

    public int getAge() {
        return SdkConfig.realAge;
    }

    public User getUser() {
        // Returns null unless isLoggedIn holds, so a user with an empty id or token is not
        // returned.
        if (isLoggedIn()) {
            return SdkConfig.currentUser;
        } else {
            return null;
        }

    }

    public Activity getActivity() {
        return currentActivity;
    }

    public void hideFloat() {
        FloatingViewManager.getInstance().refresh();
    }

    public void initHandler() {
        // Message codes: 256 carries toast text in obj, and 257 opens the login dialog when
        // allowed. 264 is ignored, and 261 to 272 show the online notice for that code. 288
        // carries an Order for analytics, and 289 resumes SdkManager state.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 256:
                        String text = (String) msg.obj;
                        if (!TextUtils.isEmpty(text)) {
                            // Cancelling the previous toast keeps only the newest one on screen.
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(appContext.getApplicationContext(), text, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        break;
                    case 257:
                        if (SdkConfig.loginDialogAllowed) {
                            showDialog();
                        }
                        break;
                    case 264:
                        break;
                    case 262:
                    case 261:
                    case 263:
                    case 265:
                    case 272:
                        showOnlineTip(msg.what);
                        break;
                    case 288:
                        Order order = (Order) msg.obj;
                        if (order != null) {

                            // A purchase event goes out only when TimeUtil reports registration
                            // today; order finish is reported for every non-null order.
                            if(TimeUtil.isRegisteredToday()){
                                AnalyticsFacade.reportPurchase(appContext, order);
                            }
                            AnalyticsFacade.onOrderFinish(appContext, order);
                        }
                        break;
                    case 289:
                        SdkManager.getInstance().resumeState();
                        break;
                }
            }
        };
    }

    public boolean isLoggedIn() {
        // True only with a current user whose id and token are both non-empty.
        if (SdkConfig.currentUser != null && !TextUtils.isEmpty(SdkConfig.currentUser.getUserId()) && !TextUtils.isEmpty(SdkConfig.currentUser.getToken())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When one-key login is available and enabled, that flow takes over. Otherwise the login
     * dialog opens only if SdkConfig.loginDialogAllowed is true.
     */
    public void checkLogin() {
        if (OneKeyLogin.verifyAvailable && OneKeyLogin.isVerifyEnabled(currentActivity)) {
            new OneKeyLogin(currentActivity,0,0,new ServerApi.ResultCallback() {
                @Override
                public void onResult(String result) {

                }
            });

            // Returning here means the login dialog is not also opened.
            return;
        }

        if (SdkConfig.loginDialogAllowed) {
            showDialog();
        }
    }

    /**
     * Each call starts a new Timer that ticks every 1000 ms from now. It stops on the first tick
     * where welcomeGone is true or where retryCount passes 10 (the 11th tick, about 10 s), then
     * calls notifyLoginTimeout once.
     */
    public void startLoginPolling() {
        retryCount = 0;
        Timer loginTimer = new Timer();
        TimerTask loginTask = new TimerTask() {
            public void run() {
                retryCount++;
                if (SdkConfig.welcomeGone || retryCount > 10) {
                    cancel();
                    notifyLoginTimeout();
                }
            }
        };
        // A delay of 0 makes the first tick run at once, so retryCount reaches 1 right away.
        loginTimer.schedule(loginTask, 0, 1000);
    }

    public void loginCancel() {
        // Only a toast is shown; the callback is not told.
        this.showToast("登录取消");
    }

    public void onLoginFailed() {
        // The empty message makes loginFail take its default branch, so login restarts through
        // checkLogin.
        this.loginFail("");
    }

    public void ensureActivity() {
        if (currentActivity == null) {
        }

    }

    public void retryLogin() {
        // Re-enters the auto-login check with the stored activity and callback.
        loginWithAutoCheck(currentActivity, callBack);
    }

    /**
     * Handled in initHandler; the login dialog opens only when SdkConfig.loginDialogAllowed is true.
     */
    public void requestDialog() {
        messageHandler.sendEmptyMessage(257);
    }

    public void loginWithWidget() {
        // Asks the server for the switch state first; the login check runs when ServerApi calls
        // the task back.
        ServerApi.fetchSwitchState(currentActivity, new Task() {
            @Override
            public void execute() {
                retryLogin();
            }
        });
    }
}
