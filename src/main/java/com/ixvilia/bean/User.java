/*
 * Holds a logged-in user's token, id, login name and nickname; only the nickname can change after
 * construction.
 */
package com.ixvilia.bean;

import com.ixvilia.widget.StringUtils;

/**
 * 一个通用的用户，登录后的
 * User
 */

public class User {
    private String token;
    private String userId;
    private String loginName;
    private String nickName;

    public User(String token, String userId, String loginName,String nickName) {
        this.token = token;
        this.userId = userId;
        this.loginName = loginName;
        this.nickName = nickName;
        String userIdLog = "setuserid:" + this.userId;
        String loginNameLog = "setloginName:" + loginName;
    }

    public String getLoginName() {
        return loginName;
    }
    public String getNickName() {
        return  nickName;
    }
    public String getToken() {
        return token;
    }
    /**
     * Unlike the other getters, passes the id through StringUtils.toSafeString instead of
     * returning the raw field.
     */
    public String getUserId() {
        return StringUtils.toSafeString(userId);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
