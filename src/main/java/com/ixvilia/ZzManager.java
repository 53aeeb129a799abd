/*
 * Static public facade that forwards each call unchanged to the matching SdkCore method, which
 * chooses the backend and handles pending state. The host calls init from its Application first
 * and initActivity from its activity. It forwards the activity lifecycle through onResume,
 * onPause, onActivityResult and onDestroy. login, pay, report, accountSwitch and the float and
 * user queries are called after that.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

public class ZzManager {
    public static void init(Application application) {
        SdkCore.init(application);
    }

    public static void onResume(Activity activity) {
        SdkCore.onResume(activity);
    }

    public static void onPause(Activity activity) {
        SdkCore.onPause(activity);
    }

    public static void initActivity(Activity activity,BaseCallBack baseCallBack){
        SdkCore.initActivity(activity,baseCallBack);
    }

    public static void onDestroy(Activity activity){
        SdkCore.onDestroy(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        SdkCore.onActivityResult(requestCode,resultCode,data);
    }

    public static void exit(){
        SdkCore.exit();
    }

    public static void report(GUserinfo userinfo){
        SdkCore.report(userinfo);
    }

    public static void  pay(Order order){
        SdkCore.pay(order);
    }

    public static User getUser(){
        return SdkCore.getUser();
    }

    public static void setOaid(String oaid){
        SdkCore.setOaid(oaid);
    }

    public static String getCid() { return SdkCore.getCid(); }

    public static void login(){
        SdkCore.login();
    }

    public static void accountSwitch() {
        SdkCore.accountSwitch();
    }

    public static void hideFloat() {SdkCore.hideFloat();}

    public static void showFloat(){
        SdkCore.showFloat();
    }

    public static int getRealAge(){
        return SdkCore.getRealAge();
    }

    public static void authRealName() {SdkCore.authRealName();}
}
