/*
 * Switches status bar icons between dark and light and sets the status bar background, trying
 * reflection hooks before the standard API. The dark-mode methods try setMiuiDarkIcon, then
 * setMeizuDarkIcon, then the Android M light-status-bar flag. They stop at the first that succeeds
 * and return a code for it. setTranslucentStatus and setStatusBarColor are opposite window setups,
 * and they and the dark-mode calls all rewrite the decor view's system UI flags, so whichever runs
 * last decides them.
 */
package com.ixvilia.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * Returns 1 when setMiuiDarkIcon worked, 2 for setMeizuDarkIcon, 3 for the M flag path, and 0
     * when nothing applied, including below KitKat.
     */
    public static int clearStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(activity.getWindow(), false)) {
                return 1;
            }
            if (setMeizuDarkIcon(activity.getWindow(), false)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces the whole flag set, so only layout-fullscreen
                // remains: the light-status-bar flag is removed and content stays laid out under
                // the bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }
        return 0;
    }

    /**
     * Same order and return codes as clearStatusBarDarkMode; below M with neither reflection hook
     * available it returns 0 and changes nothing.
     */
    public static int setStatusBarDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(window, true)) {
                return 1;
            }
            if (setMeizuDarkIcon(window, true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Light status bar means dark icons; layout-fullscreen is repeated because this
                // call replaces all flags and the content should stay under the bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
            return 0;
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(0);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setFlags with value 0 and the translucent mask clears just that one flag and leaves
            // the others as they were.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setStatusBarBackground(activity, statusColor);
    }

    /**
     * Reads the dark-icon bit from a static field and the flag word from the window attributes by
     * reflection, sets or clears the bit, and writes the attributes back. For example, flag word
     * 0b0100 with bit 0b0001 becomes 0b0101 for dark and stays 0b0100 when cleared. Any reflection
     * failure, such as the fields being absent, returns false so callers fall through to the next
     * method.
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams attrs = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(attrs);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(attrs, value);
            // The changed LayoutParams only take effect once they are passed back through
            // setAttributes.
            window.setAttributes(attrs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int setStatusBarDarkMode(Activity activity) {
        return setStatusBarDarkMode(activity.getWindow());
    }

    /**
     * color must be a resource id. Lollipop and later resolve it with getColor, while KitKat makes
     * the bar translucent and gives the id to a new StatusBarTintView.
     */
    public static void setStatusBarBackground(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity);
            StatusBarTintView statusBarTintView = new StatusBarTintView(activity);
            statusBarTintView.setTintEnabled(true);
            statusBarTintView.setTintResource(color);
        }
    }

    /**
     * Looks up the extra-flag constant and the window's setExtraFlags(int, int) by reflection. The
     * first argument is the value and the second the mask, so (flag, flag) sets the bit and (0,
     * flag) clears it.
     */
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window == null) {
            return false;
        }
        Class<? extends Window> cls = window.getClass();
        try {
            Class<?> clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int field = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(clazz);
            Method extraFlagField = cls.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            if (dark) {
                extraFlagField.invoke(window, Integer.valueOf(field), Integer.valueOf(field));
            } else {
                extraFlagField.invoke(window, 0, Integer.valueOf(field));
            }
            // Success is decided by the reflective call alone, so a failure in the following
            // visibility update still returns true.
            result = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            } catch (Exception e) {
                return result;
            }
        } catch (Exception e) {
            // 非MIUI系统，反射失败
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
