/*
 * Holds a player's age, play duration, uid and real-name flag, and reads and writes them as JSON.
 * It applies the adultAge rules: payment is blocked for unverified players and minors, and a
 * dialog is shown or a message is posted once duration passes a threshold. refreshLimitState keeps
 * the shared timer running for unverified or underage players and cancels it otherwise.
 * checkRealName cancels the timer once one of its limits fires.
 */
package com.ixvilia.widget;

import com.se7en.utils.SystemUtil;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkController;
import com.ixvilia.login.ResourceUtil;

import org.json.JSONObject;

public class AgeLimit {
    /**
     * This is public and mutable, so other code can move the threshold used by every check here.
     * Anyone younger than this value counts as a minor.
     */
    public static int adultAge = 16;
    private int duration;
    private int age;
    private String uid;
    private boolean hasProfile;
    private BaseCallBack callBack;

    public AgeLimit(int age, int duration, String uid, boolean hasProfile) {
        this.duration = duration;
        this.uid = uid;
        this.age = age;
        this.hasProfile = hasProfile;
    }

    /**
     * Missing keys fall back to the opt defaults of 0, an empty string and false, so JSON without
     * has_profile is treated as unverified. Only malformed JSON returns null.
     */
    public static AgeLimit fromJson(String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            AgeLimit info = new AgeLimit(jsonObject.optInt("age"),
                    jsonObject.optInt("duration"),
                    jsonObject.optString("uid"),
                    jsonObject.optBoolean("has_profile"));
            return info;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("duration", this.duration);
            jsonObject.put("uid", this.uid);
            jsonObject.put("age", this.age);
            jsonObject.put("has_profile", this.hasProfile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void setCallBack(BaseCallBack callBack){
        this.callBack=callBack;
    }

    /**
     * 检查支付时是否受年龄限制，受限时返回true
     */
    public boolean checkPaymentLimit(int money) {
        // An unverified player is blocked before age is looked at. For example, has_profile false
        // with age 30 still returns true.
        if (!hasProfile) {
            ResourceUtil.showRealNameDialog(callBack);
            //请先实名认证！否则无法支付！
            SdkController.getInstance().showToast("请先实名认证！否则无法支付！");
            return true;
        } else if(age < adultAge){
            SdkController.getInstance().showToast("未成年人禁止充值！");
            return true;
        }else{
            return false;
        }
    }

    public int getAge() {
        return age;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getUid() {
        return uid;
    }


    public boolean checkRealName(){
        // Returns true only when a limit fires, and both cases need SdkConfig.initialized: an
        // unverified player past duration 5, or a verified minor past duration 90. For example, a
        // verified age of 15 with duration 91 posts message 262 and cancels the timer.
        if((!hasProfile && duration > 5)&& SdkConfig.initialized){
            SdkConfig.guestTimeUp = true;
            SystemUtil.setSharedBoolean(SdkConfig.youkeOnlineType + SdkConfig.userId, true);
            ResourceUtil.showRealNameDialog(callBack);
        }else if(hasProfile && age < adultAge && SdkConfig.initialized && duration > 90) {
            SdkController.getInstance().postEmptyMessage(262);
        }else{
            return  false;
        }
        TimerManager.cancelTimer();
        return  true;
    }

    public void refreshLimitState(){
        // Because && binds tighter than ||, this reduces to !hasProfile || age < adultAge.
        if (!hasProfile || hasProfile && age < adultAge) {
            TimerManager.startTimer();
        } else {
            TimerManager.cancelTimer();
        }
    }

    @Override
    public String toString() {
        return "AgeLimit{" +
                "duration=" + duration +
                ", age=" + age +
                ", uid='" + uid + '\'' +
                ", has_profile=" + hasProfile +
                '}';
    }
}
