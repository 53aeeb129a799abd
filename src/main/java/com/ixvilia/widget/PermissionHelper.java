/*
 * Asks for the phone-state runtime permission at most once while a stored count persists, and
 * offers a general helper that requests permissions only when one of them is still missing.
 * requestPhoneStatePermission reads the stored count and the saved auth flag. It completes at once
 * when a request was already made or on Android below 6.0; otherwise it bumps the count and hands
 * off to requestPermissions. The static authorized flag and the requestCount field carry state
 * between the two methods.
 */
package com.ixvilia.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.se7en.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) instance = new PermissionHelper();
        return instance;
    }

    public interface PermissionListener {
        void onDenied();
        void onGranted();
    }

    public interface PermissionCallback {
        void onComplete();
    }

    int requestCount = 0;
    boolean skipRequests = false;

    public static boolean authorized = true;

    public void requestPhoneStatePermission(Activity context, final PermissionCallback callback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permissionRequestCount", Context.MODE_PRIVATE);
        authorized = SystemUtil.getSharedBoolean("auth", false);
        // A stored count above zero means an earlier request was made, so the callback fires
        // without asking again.
        requestCount = sharedPreferences.getInt("count", 0);
        if (requestCount > 0 ) {
            callback.onComplete();
            return ;
        }
        // Below 6.0 there is nothing to ask: this and every later call complete at once.
        if (skipRequests) {
            callback.onComplete();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0才用动态权限
            skipRequests = true;
            callback.onComplete();
            return;
        }
        // The count is saved before the request, so a later call, even after a restart, takes the
        // early return above.
        requestCount++;
        sharedPreferences.edit().putInt("count", requestCount).apply();
        requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
            @Override
            public void onDenied() {
                callback.onComplete();
            }
            @Override
            public void onGranted() {
                callback.onComplete();
            }
        });
    }

    public void requestPermissions(Activity activity, String[] permissions, @NonNull PermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0才用动态权限
            listener.onGranted();
            return;
        }
        List<String> needRequestPermissions = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int status = packageManager.checkPermission(permission, activity.getPackageName());
            if (status != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissions.add(permissions[i]);
            }
        }
        if (needRequestPermissions.size() > 0) {
            // With the auth flag false and requestCount above 1, the listener gets onDenied and no
            // dialog is shown.
            if (!authorized && requestCount > 1 ) {
                listener.onDenied();
                return ;
            }
            // The listener is not called on this branch; Android delivers the outcome to the
            // activity's onRequestPermissionsResult with request code 100.
            activity.requestPermissions(permissions, 100);
        } else {
            // 全都已经授权了
            listener.onGranted();
        }
    }
}
