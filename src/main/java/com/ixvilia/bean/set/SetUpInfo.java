/*
 * Keeps the account settings in one static object: profile, contact, coin balance, VIP level, pay
 * total, and the password and real-name flags. getInstance creates an empty object lazily, and
 * setInstance replaces it outright. isExitSetUp tests whether a filled-in object is present
 * without creating one.
 */
package com.ixvilia.bean.set;

import com.ixvilia.widget.StringUtils;

public class SetUpInfo {
    /**
     *  @explain coin 平台币
     */

    private String nick_name;
    private String face;
    private String login_name;
    private int gender;
    private String qq;
    private String wechat;
    private String coin;
    private String vip_level;
    private String login_phone;
    private boolean is_realname_auth;
    private boolean is_set_password;
    private boolean is_set_pay_password;
    private int total_pay_money;

    /**
     * Null until getInstance or setInstance runs; after setInstance(null), the next getInstance
     * creates a fresh empty object.
     */
    private static SetUpInfo setUpInfo;

    public static SetUpInfo getInstance() {
        if (setUpInfo == null) {
            synchronized (SetUpInfo.class) {
                if (setUpInfo == null) {
                    setUpInfo = new SetUpInfo();
                }
            }
        }
        return setUpInfo;
    }

    /**
     * Reads the field directly instead of calling getInstance, so it returns false instead of
     * creating an object. A non-null object with an empty login name also counts as absent.
     */
    public static boolean isExitSetUp(){
       return  setUpInfo!=null&&!StringUtils.isEmpty(setUpInfo.getLogin_name());
    }
    /**
     * Replaces the object getInstance returns, with no check, so null is accepted.
     */
    public static void setInstance(SetUpInfo info) {
        setUpInfo = info;
    }

    public String getCoin() {
        return coin;
    }

    public String getFace() {
        return face;
    }

    public int getGender() {
        return gender;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getLogin_phone() {
        return login_phone;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getQq() {
        return qq;
    }

    public int getTotal_pay_money() {
        return total_pay_money;
    }

    /**
     * An empty or null level reads as "0", so callers get a level string instead of null.
     */
    public String getVip_level() {
        if (StringUtils.isEmpty(vip_level)) return "0";
        else return vip_level;
    }

    public String getWechat() {
        return wechat;
    }

    public boolean isIs_realname_auth() {
        return is_realname_auth;
    }

    public boolean isIs_set_password() {
        return is_set_password;
    }

    public boolean isIs_set_pay_password() {
        return is_set_pay_password;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIs_realname_auth(boolean is_realname_auth) {
        this.is_realname_auth = is_realname_auth;
    }

    public void setIs_set_password(boolean is_set_password) {
        this.is_set_password = is_set_password;
    }

    public void setIs_set_pay_password(boolean is_set_pay_password) {
        this.is_set_pay_password = is_set_pay_password;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setLogin_phone(String login_phone) {
        this.login_phone = login_phone;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setTotal_pay_money(int total_pay_money) {
        this.total_pay_money = total_pay_money;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    @Override
    public String toString() {
        return "SetUpInfo{" +
                "nick_name='" + nick_name + '\'' +
                ", face='" + face + '\'' +
                ", login_name='" + login_name + '\'' +
                ", gender=" + gender +
                ", qq='" + qq + '\'' +
                ", wechat='" + wechat + '\'' +
                ", coin='" + coin + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", login_phone='" + login_phone + '\'' +
                ", is_realname_auth=" + is_realname_auth +
                ", is_set_password=" + is_set_password +
                ", is_set_pay_password=" + is_set_pay_password +
                ", total_pay_money=" + total_pay_money +
                '}';
    }
}
