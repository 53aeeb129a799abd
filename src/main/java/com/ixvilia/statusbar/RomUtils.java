/*
 * Identifies the ROM by reading system properties through reflection on
 * android.os.SystemProperties; each check is true when its property is non-empty.
 */
package com.ixvilia.statusbar;

/**
 * Tells the ROMs apart by their own system property, which only that ROM sets.
 */
public class RomUtils {
    /** the ROM whose cutout is switched on per window */
    public static boolean isWindowModeRom() {
        return !getProp("ro.build.version.emui").isEmpty();
    }

    /** ROMs whose cutout can only be queried */
    public static boolean isQueryOnlyRom() {
        return !getProp("ro.build.version.opporom").isEmpty();
    }

    public static boolean isOtherQueryOnlyRom() {
        return !getProp("ro.vivo.os.version").isEmpty();
    }

    /** the ROM whose cutout is switched on through the activity's window flags */
    public static boolean isActivityModeRom() {
        return !getProp("ro.miui.ui.version.name").isEmpty();
    }

    static String getProp(String key) {
        try {
            // Reflection is used because SystemProperties is not public API; any failure,
            // including a blocked call, gives "", so every check reads false.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
