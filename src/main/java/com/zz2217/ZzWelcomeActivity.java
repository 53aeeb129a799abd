/*
 * Shows a welcome image, then closes itself and marks SdkConfig.welcomeGone so the login step can
 * go on. onCreate fixes the orientation from SdkConfig.landscape, loads the layout by resource
 * name and waits for the status-bar callback. A true result shows the image for three seconds; a
 * false one finishes and opens WelcomeDialog on the SDK's stored activity. The timeout and
 * exception paths set welcomeGone and, when welcomeMode is "2", start SdkController's login
 * polling before finishing.
 */
package com.zz2217;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvilia.SdkController;
import com.ixvilia.dialog.WelcomeDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.statusbar.ImmersiveHelper;
import com.ixvilia.statusbar.StatusBarCallbacks;
import com.ixvilia.widget.SdkConfig;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ZzWelcomeActivity extends AppCompatActivity {

    ImageView logoView;
    private Handler delayHandler;
    private Runnable delayRunnable;
    /**
     * Lets the status-bar callback act only once: the first call sets it false, and later calls
     * return at once.
     */
    private boolean canProceed=true;

    /**
     * Binds the image from SdkConfig.welcomeImageUrl into logoView, then finishes after 3000 ms. If
     * an exception is thrown, the wait is skipped but the same end steps run.
     */
    private void show() {
        try{
            ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setCrop(true).build();
            x.image().bind(logoView, SdkConfig.welcomeImageUrl, options);
            delayHandler = new Handler();
            delayRunnable =new Runnable() {
                @Override
                public void run() {
                    // startLoginPolling stops on its first tick once welcomeGone is true. Setting
                    // it first therefore lets the login step follow at once.
                    SdkConfig.welcomeGone = true;
                    if(SdkConfig.welcomeMode.equals("2")){
                        SdkController.getInstance().startLoginPolling();
                    }
                    finish();
                }
            };
            delayHandler.postDelayed(delayRunnable,3000);
        }catch (Exception ex){
            SdkConfig.welcomeGone = true;
            if(SdkConfig.welcomeMode.equals("2")){
                SdkController.getInstance().startLoginPolling();
            }
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // landscape is set by SdkController.initActivity when the screen is wider than tall, so
        // orientation follows the host screen shape.
        try{
            if (SdkConfig.landscape) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The layout and image view ids are looked up by name at run time through
            // ResourceUtil.
            int layoutId= ResourceUtil.getResId("zz_dialog_welcome", "layout", this);
            setContentView(layoutId);
            int imgId= ResourceUtil.getResId("zz_img_welcome", "id", this);
            logoView=(ImageView)findViewById(imgId);
            canProceed=true;
            ImmersiveHelper.applyStatusBarCallback(ZzWelcomeActivity.this, new StatusBarCallbacks.Callback() {
                @Override
                public void onResult(boolean hasCutout) {
                    if (!canProceed){
                        return;
                    }
                    canProceed = false;
                    if (hasCutout) {
                        /**成功的回调**/
                        ImmersiveHelper.setStatusBarMode(ZzWelcomeActivity.this, false, 1);
                        show();
                    } else {
                        /**失败的回调**/
                        finish();
                        // Shown on the activity stored by SdkController.initActivity, since this
                        // one is finishing; this path does not set welcomeGone.
                        new WelcomeDialog(SdkController.getInstance().getActivity()).show();
                    }
                }
            });
        }catch (Exception ex){
            // Any exception during setup ends the screen with the same steps as show's timeout.
            SdkConfig.welcomeGone = true;
            if(SdkConfig.welcomeMode.equals("2")){
                SdkController.getInstance().startLoginPolling();
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the welcome screen cannot be left early; other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }



}
