/*
 * Routes every public SDK call to one of two backends: SdkManager when its isVerified() is true,
 * otherwise SdkController. Lifecycle calls first look at SdkManager.checked. While it is false,
 * they only record a pending flag for resume, init, float or login, and initActivity also keeps
 * the activity and callback in static fields. Once checked is true, the call is routed and its
 * pending flag cleared. exit and accountSwitch do nothing while unchecked. pay, report, getUser
 * and the other getters route at once without looking at checked.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.manager.SdkManager;
import com.ixvilia.widget.ServerApi;

public class SdkCore {

    /**
     * Filled, together with currentActivity, only by initActivity while SdkManager.checked is
     * false.
     */
    public static BaseCallBack callBack;

    public static Activity currentActivity;

    /**
     * Set by init after the chosen backend has initialized.
     */
    public static Application application;

    public static void init(Application application){
        // The boolean from SdkManager.setContext picks which backend runs init; ServerApi.initSdk
        // runs in both cases.
        if (SdkManager.getInstance().setContext(application.getApplicationContext())){
            SdkManager.getInstance().init(application);
        }else{
            SdkController.getInstance().init(application);
        }
        SdkCore.application=application;
        ServerApi.initSdk(application);
    }

    public static void onResume(Activity activity) {
        // Before checked is true, the resume is only recorded in resumePending.
        if (SdkManager.getInstance().checked) {
            if (SdkManager.getInstance().isVerified()) {
                SdkManager.getInstance().onResume(activity);
            } else {
                SdkController.getInstance().onResume(activity);
            }
            SdkManager.getInstance().resumePending = false;
        } else {
            SdkManager.getInstance().resumePending = true;
        }
    }

    public static void setOaid(String value) {
    }

    public static void report(GUserinfo userinfo) {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().report(userinfo);
        } else {
            SdkController.getInstance().report(userinfo);
        }
    }

    public static void exit() {
        if (SdkManager.getInstance().checked) {
            if (SdkManager.getInstance().isVerified()) {
                SdkManager.getInstance().exit();
            } else {
                SdkController.getInstance().exit();
            }
        }
    }

    public static void pay(Order order) {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().pay(order);
        } else {
            SdkController.getInstance().pay(order);
        }
    }

    public static void authRealName() {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().authRealName();
        } else {
            SdkController.getInstance().authRealName();
        }
    }

    public static void accountSwitch() {
        // On the SdkController side, switching accounts means opening the login dialog through
        // handler message 257.
        if (SdkManager.getInstance().checked) {
            if (SdkManager.getInstance().isVerified()) {
                SdkManager.getInstance().switchAccount();
            } else {
                SdkController.getInstance().requestDialog();
            }
        }
    }

    public static void onPause(Activity activity) {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().onPause(activity);
        } else {
            SdkController.getInstance().onPause(activity);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            SdkController.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy(Activity activity) {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().onDestroy(activity);
        } else {
            SdkController.getInstance().releaseSdk(activity);
        }
    }

    public static void initActivity(Activity activity, BaseCallBack baseCallBack) {
        // The verified branch returns before the flag line below, so initPending is cleared here
        // only on the SdkController branch.
        if (SdkManager.getInstance().checked) {
            if (SdkManager.getInstance().isVerified()) {
                SdkManager.getInstance().initActivity(activity, baseCallBack);
                return;
            } else {
                SdkController.getInstance().initActivity(activity, baseCallBack);
            }
            SdkManager.getInstance().initPending = false;
        } else {
            currentActivity = activity;
            callBack = baseCallBack;
            SdkManager.getInstance().initPending = true;
        }
    }

    public static void showFloat() {
        if (SdkManager.getInstance().checked) {
            if (SdkManager.getInstance().isVerified()) {
                SdkManager.getInstance().showFloat();
            } else {
                SdkController.getInstance().ensureActivity();
            }
            SdkManager.getInstance().floatPending = false;
        } else {
            SdkManager.getInstance().floatPending = true;
        }
    }

    public static void hideFloat() {
        if (SdkManager.getInstance().isVerified()) {
            SdkManager.getInstance().hideFloat();
        } else {
            SdkController.getInstance().hideFloat();
        }
    }

    public static void login() {
        // On the SdkController side, the switch state is fetched first and then the auto-login
        // check runs.
        if (SdkManager.getInstance().checked) {
            if (SdkManager.getInstance().isVerified()) {
                SdkManager.getInstance().login();
            } else {
                SdkController.getInstance().loginWithWidget();
            }
            SdkManager.getInstance().loginPending = false;
        } else {
            SdkManager.getInstance().loginPending = true;
        }
    }

    public static String getCid() {
        if (SdkManager.getInstance().isVerified()) {
            return SdkManager.getInstance().getCid();
        } else {
            return SdkController.getInstance().getCid();
        }
    }

    /**
     * On the SdkController side the value is SdkConfig.realAge.
     */
    public static int getRealAge() {
        if (SdkManager.getInstance().isVerified()) {
            return SdkManager.getInstance().getRealAge();
        } else {
            return SdkController.getInstance().getAge();
        }
    }

    public static User getUser() {
        if (SdkManager.getInstance().isVerified()) {
            return SdkManager.getInstance().getUser();
        } else {
            return SdkController.getInstance().getUser();
        }
    }
}
