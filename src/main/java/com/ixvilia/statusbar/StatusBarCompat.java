/*
 * Switches windows into or out of the display cutout and asks whether a cutout exists. The API 28
 * methods use DisplayCutout and layoutInDisplayCutoutMode directly. For older ROMs, each vendor
 * has a support check and an enable/disable pair, reached by reflection or a feature lookup, and
 * RomUtils tells which pair applies. Every reflective path swallows its exception, so on another
 * ROM the checks return false and the switches do nothing.
 */
package com.ixvilia.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Display-cutout helpers. From API 28 the window's own cutout and cutout layout mode are used;
 * below, each ROM's own class, feature or property, and false where it is absent.
 */
public class StatusBarCompat {
    /**
     * The flag passed to LayoutParamsEx's addHwFlags and clearHwFlags.
     */
    private static final int HW_FLAG_NOTCH_SUPPORT = 0x00010000;
    /**
     * Three bits ORed together, so one call to the Window extra-flags methods sets or clears all
     * of them.
     */
    private static final int MIUI_FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    /** Reports, once the window is attached, whether the screen has a cutout. */
    @TargetApi(28)
    public static void applyStatusBarCallback(final AppCompatActivity activity, final StatusBarCallbacks.Callback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // Posted so it runs after the decor view is attached; before that, getRootWindowInsets
        // returns null.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                // From API 29 the display itself is asked when the window's insets carry no
                // cutout.
                if (cutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
                }
                // false when neither source reports a cutout, which includes null insets below API
                // 29.
                callback.onResult(cutout != null);
            }
        });
    }

    /** Lays the window out into the cutout (statusMode) or beside it; full screen or coloured status bar. */
    @TargetApi(28)
    public static void applyStatusBarMode(Context context, boolean fullscreen, boolean statusMode, boolean darkMode, int color) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // SHORT_EDGES lets content extend into the cutout on the short edges; NEVER keeps it clear
        // of the cutout.
        attributes.layoutInDisplayCutoutMode = statusMode
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        // Writing the attributes back is what applies the new mode.
        window.setAttributes(attributes);
        // In full screen the color argument is ignored; otherwise it colours the status bar.
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setStatusBarColor(color);
        }
    }

    /** Lets the content run under a translucent status bar, or not. */
    public static void setStatusBarMode(AppCompatActivity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static boolean isWindowModeSupported(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // A missing class, a missing method or any other failure gives false.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static void enableWindowMode(Window window) {
        setHwFlags(window, "addHwFlags");
    }

    public static void disableWindowMode(Window window) {
        setHwFlags(window, "clearHwFlags");
    }

    private static void setHwFlags(Window window, String method) {
        try {
            Class<?> paramsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // The wrapper is built around the window's own attributes, so the flag change lands on
            // them; the decor view is then laid out again so the change takes effect.
            Object layoutParams = paramsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(window.getAttributes());
            paramsEx.getMethod(method, int.class).invoke(layoutParams, HW_FLAG_NOTCH_SUPPORT);
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Exception e) {
            // not that ROM
        }
    }

    public static boolean isQueryOnlyModeSupported(Context context) {
        // A plain feature lookup with no reflection, so there is no exception path.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isOtherQueryOnlyModeSupported(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            // The feature number is passed as given; any reflective failure returns false.
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isActivityModeSupported(Context context) {
        // Only the exact value "1" counts; an absent property reads "" and gives false.
        return "1".equals(RomUtils.getProp("ro.miui.notch"));
    }

    public static boolean hasActivityModeFallback() {
        try {
            // Only checks that Window has the method; nothing is called.
            Window.class.getMethod("addExtraFlags", int.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static void enableActivityMode(Activity activity) {
        setExtraFlags(activity, "addExtraFlags");
    }

    public static void disableActivityMode(Activity activity) {
        setExtraFlags(activity, "clearExtraFlags");
    }

    private static void setExtraFlags(Activity activity, String method) {
        try {
            // Invoked reflectively on the activity's window; where Window lacks the method, this
            // does nothing.
            Window.class.getMethod(method, int.class).invoke(activity.getWindow(), MIUI_FLAG_NOTCH);
        } catch (Exception e) {
            // not that ROM
        }
    }
}
