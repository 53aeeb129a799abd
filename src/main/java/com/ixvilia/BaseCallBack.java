/*
 * The three abstract methods are the whole contract: every game must implement all of them, and
 * each SDK outcome arrives through exactly one.
 */
package com.ixvilia;

import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

/**
 * Implemented by the game and handed to ZzManager.initActivity: the SDK reports logins, failures
 * and paid orders through it.
 */
public abstract class BaseCallBack {
    public abstract void successLogin(User user);

    /**
     * code 2 is a failed login.
     */
    public abstract void failed(int code, String message);

    public abstract void successPay(Order order);
}
