/*
 * Every log method has an empty body, so calls produce no output, whatever DEBUG holds.
 */
package com.ixvilia.widget;

// 日志类，当前所有输出均已关闭
public class Logger {
     public static boolean DEBUG = true;

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }
}
