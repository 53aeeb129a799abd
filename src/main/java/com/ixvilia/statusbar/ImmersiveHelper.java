/*
 * Configures an AppCompatActivity's status bar for immersive display. The public overloads funnel
 * into one private Context overload, which hides the action bar, makes the status bar translucent,
 * sets icon darkness through StatusBarUtil, then applies a status mode through StatusBarCompat. On
 * Android P and later StatusBarCompat handles the mode directly. On older releases the RomUtils
 * checks pick a per-ROM path; they are tried in a fixed order and the first match wins.
 * applyStatusBarCallback reports through a callback whether the current ROM path supports that
 * mode.
 */
package com.ixvilia.statusbar;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvilia.login.ResourceUtil;

public class ImmersiveHelper {


    /**
     * Forwards with statusMode fixed to true, and through the next overload fullscreen is also
     * true, so isDark only chooses icon darkness.
     */
    public static void setStatusBarMode(Context context, boolean isDark, int color) {
        setStatusBarMode(context, true, isDark, color);
    }


    /**
     * Always enters the fullscreen branch of the private overload, because fullscreen is passed as
     * true here.
     */
    public static void setStatusBarMode(Context context, boolean statusMode, boolean darkMode, int color) {
        setStatusBarMode(context, true, statusMode, darkMode, color);
    }

    /**
     * Does nothing unless context is an AppCompatActivity, since every step needs its window or
     * support action bar.
     */
    private static void setStatusBarMode(Context context, boolean fullscreen, boolean statusMode, boolean darkMode, int color) {
            if (!(context instanceof AppCompatActivity)) {
               return;
           }
           if (fullscreen) {
               ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
               if (actionBar != null) {
                   actionBar.hide();
               }
               // Translucency must come before the icon mode: both calls replace the decor view's
               // system UI flags, so the icon call running second keeps its light-status-bar flag
               // in effect.
               StatusBarUtil.setTranslucentStatus(((AppCompatActivity) context));
               setStatusBarIconMode(((AppCompatActivity) context), darkMode);
               // The cast makes Java pick the more specific AppCompatActivity overload below;
               // without it the call would resolve to this method again and recurse forever.
               setStatusBarMode(((AppCompatActivity) context), true, statusMode, darkMode, color);
           } else {
               // 自定义状态栏颜色
               StatusBarUtil.setStatusBarColor(((AppCompatActivity) context), ResourceUtil.getResId("zz_colorAccent", "color", context));
               setStatusBarIconMode(((AppCompatActivity) context), darkMode);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                   StatusBarCompat.applyStatusBarMode(context, false, statusMode, darkMode, color);
               } else {
                   StatusBarCompat.setStatusBarMode(((AppCompatActivity) context), true);
               }
           }
   }

   /**
    * On P and later both the probe and the callback are handed to StatusBarCompat and this method
    * returns at once. Otherwise the first matching ROM check decides the probe, false is reported
    * when none matches, and the callback runs synchronously on the calling thread.
    */
   public static void applyStatusBarCallback(AppCompatActivity activity, StatusBarCallbacks.Callback callback) {
    boolean statusBarIconMode = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        StatusBarCompat.applyStatusBarCallback(activity, callback);
        return;
    }
    if (RomUtils.isWindowModeRom()) {
        statusBarIconMode = StatusBarCompat.isWindowModeSupported(activity);
    } else if (RomUtils.isQueryOnlyRom()) {
        statusBarIconMode = StatusBarCompat.isQueryOnlyModeSupported(activity);
    } else if (RomUtils.isOtherQueryOnlyRom()) {
        statusBarIconMode = StatusBarCompat.isOtherQueryOnlyModeSupported(activity);
    } else if (RomUtils.isActivityModeRom()) {
        statusBarIconMode = StatusBarCompat.isActivityModeSupported(activity);
        }

        callback.onResult(statusBarIconMode);
    }

    /**
     * Maps the flag to StatusBarUtil's set or clear call; the returned code naming the mechanism
     * used is ignored.
     */
    private static void setStatusBarIconMode(AppCompatActivity activity, boolean isDark) {
        if (isDark) {
            StatusBarUtil.setStatusBarDarkMode(activity);
        } else {
            StatusBarUtil.clearStatusBarDarkMode(activity);
        }
    }

    /**
     * Applies statusMode after the translucent setup. P and later delegate with fullscreen true,
     * window-mode ROMs toggle the window only when supported, and activity-mode ROMs either call
     * StatusBarCompat.setStatusBarMode or, when only a fallback exists, enable or disable by
     * statusMode.
     */
    private static void setStatusBarMode(AppCompatActivity activity, boolean fullscreen, boolean statusMode, boolean darkMode, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StatusBarCompat.applyStatusBarMode(activity, true, statusMode, darkMode, color);
        } else if (RomUtils.isWindowModeRom()) {
            if (StatusBarCompat.isWindowModeSupported(activity)) {
                if (statusMode) {
                    StatusBarCompat.enableWindowMode(activity.getWindow());
                } else {
                    StatusBarCompat.disableWindowMode(activity.getWindow());
                }
            }
        } else if (RomUtils.isQueryOnlyRom()) {
            StatusBarCompat.isQueryOnlyModeSupported(activity);
        } else if (RomUtils.isOtherQueryOnlyRom()) {
            StatusBarCompat.isOtherQueryOnlyModeSupported(activity);
        } else if (RomUtils.isActivityModeRom()) {
            if (StatusBarCompat.isActivityModeSupported(activity)) {
                StatusBarCompat.setStatusBarMode(activity, true);
            } else if (StatusBarCompat.hasActivityModeFallback()) {
                if (statusMode) {
                    StatusBarCompat.enableActivityMode(activity);
                } else {
                    StatusBarCompat.disableActivityMode(activity);
                }
            }
        }
    }
}
