/*
 * Holds the one-method callback through which StatusBarCompat.applyStatusBarCallback reports
 * whether a cutout was found.
 */
package com.ixvilia.statusbar;

/**
 * Answers of the status-bar helpers.
 */
public class StatusBarCallbacks {
    public interface Callback {
        /**
         * @param hasCutout true when the screen has a display cutout the window can use
         */
        void onResult(boolean hasCutout);
    }
}
