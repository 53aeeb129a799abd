/*
 * Asks the user to confirm leaving, with the confirm label and the extra reporting depending on
 * isQuit, and shows an optional image that can open the games page. Confirm dismisses the dialog
 * and finishes the activity; when isQuit is true it first sends the exit tracking event and
 * reports device info to the online-removal URL. Cancel only dismisses.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvilia.analytics.DeviceInfoReporter;
import com.ixvilia.analytics.TrackingReporter;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

//注销/退出弹窗
public class SignOutDialog extends BaseDialog {
    private Activity activity;
    /**
     * Set by the caller; it picks the confirm label in initView and decides whether confirm
     * reports before finishing.
     */
    private boolean isQuit;

    private Button confirmButton;
    private Button cancelButton;
    private ImageView imageView;

    public SignOutDialog(Activity activity, boolean isQuit) {
        super(activity);
        this.activity = activity;
        this.isQuit = isQuit;
    }

    @Override
    public void initData() {
        // Only outside taps are ignored; back still closes the dialog, as setCancelable isn't
        // called.
        setCanceledOnTouchOutside(false);

        // The image is loaded from signOutImageUrl only when that value is non-empty.
        if (!StringUtils.isEmpty(StringUtils.toSafeString(SdkConfig.signOutImageUrl))) {
            ImageLoader.loadCircleImage(imageView, SdkConfig.signOutImageUrl, false);
        }
    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both reports are called before finish(), while the activity is still alive.
                if (isQuit) {
                    TrackingReporter.exit();
                    DeviceInfoReporter.reportDeviceInfo(SdkConfig.userOnlineRemoveUrl);
                }

                activity.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens gamesPageUrl and closes only when gamesPageUrl is non-empty; otherwise the tap
                // does nothing.
                if (!StringUtils.isEmpty(StringUtils.toSafeString(SdkConfig.gamesPageUrl))) {
                    ResourceUtil.openHelpPage(activity, SdkConfig.gamesPageUrl, "", "");
                    dismiss();
                }
            }
        });
    }

    @Override
    public void initView() {
        // Confirm and cancel use the left and right button ids of the signout layout.
        confirmButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_update_left", "id", activity));
        cancelButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_update_right", "id", activity));
        imageView = (ImageView) findViewById(ResourceUtil.getResId("zz_img_signout", "id", activity));

        // The label comes from isQuit: the quit text when true, the return text when false.
        confirmButton.setText(isQuit ? "退出游戏" : "返回游戏");
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_signout", "layout", activity);
    }
}
