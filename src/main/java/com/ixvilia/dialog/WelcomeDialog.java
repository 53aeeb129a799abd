/*
 * Shows a full-window welcome image that the user cannot cancel, and closes it after three
 * seconds. The same timer sets SdkConfig.welcomeGone, and when SdkConfig.welcomeMode is "2" it
 * also starts login polling on SdkController. imageView is found in initView and then used by
 * initData and initListener, so it must exist before either of them runs.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixvilia.SdkController;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WelcomeDialog extends BaseDialog {
    private Activity activity;
    private ImageView imageView;
    /**
     * Kept as fields so that dismissWelcome can remove the pending hide callback after the dialog
     * has been closed by other means.
     */
    private Handler handler;
    private Runnable hideRunnable;

    public WelcomeDialog(Activity activity) {
        super(activity);
        Logger.logInfo("welcome", "dialog");
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_welcome", "layout", activity);
    }

    @Override
    public void initView() {
        imageView = findViewById(ResourceUtil.getResId("zz_img_welcome","id",activity));
    }

    @Override
    public void initData() {
        // Neither the back key nor a touch outside closes the dialog, so the three-second timer is
        // what ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setWindowSize(1.0,1.0);
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setCrop(true)
                .build();
        // The image is loaded from the address held in SdkConfig.welcomeImageUrl and stretched to
        // fill the view with FIT_XY.
        x.image().bind(imageView,SdkConfig.welcomeImageUrl, options);
        // Handler() binds to the Looper of the thread that calls initData, so hideRunnable runs on
        // that thread.
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                dismissWelcome();
                // startLoginPolling ends on its first tick once this is set.
                SdkConfig.welcomeGone = true;
                // Only mode "2" goes on to login polling; in any other mode the dialog just
                // closes.
                if(SdkConfig.welcomeMode.equals("2")){
                    SdkController.getInstance().startLoginPolling();
                }
            }
        };
        handler.postDelayed(hideRunnable,3000);
    }

    /**
     * Calls dismiss only while the dialog is showing. It also removes any pending hideRunnable, so
     * the timer cannot fire again after a manual close.
     */
    private void dismissWelcome(){
        if(isShowing()){
            dismiss();
        }
        if(handler!=null){
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void initListener() {
        // Tapping the image opens SdkConfig.welcomeLinkUrl through StringUtils.openUrl.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openUrl(activity,SdkConfig.welcomeLinkUrl);
            }
        });
    }

}
