package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Stand-in for the channel reader of the AppLog ad platform, which no registry serves: it answers
 * from the installed APK, whose zip comment holds the channel when one was written, else "".
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            return apk.getComment() == null ? "" : apk.getComment().trim();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
