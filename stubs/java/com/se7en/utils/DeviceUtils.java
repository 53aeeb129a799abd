package com.se7en.utils;

import android.content.Context;

/**
 * Stand-in for the se7en utility library, which no registry serves: the SDK only hands it the
 * application context.
 */
public class DeviceUtils {
    private static Context context;

    public static void setContext(Context context) {
        DeviceUtils.context = context;
    }
}
