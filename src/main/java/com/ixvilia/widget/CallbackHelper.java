/*
 * notifyCallback has an empty body, so calling it does nothing.
 */
package com.ixvilia.widget;

import com.ixvilia.BaseCallBack;

/**
 * 回调帮助类，当前不做任何处理
 */
public class CallbackHelper {
    public static void notifyCallback(final BaseCallBack cb) {
    }
}
