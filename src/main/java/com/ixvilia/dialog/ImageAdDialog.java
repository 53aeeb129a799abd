/*
 * Shows a promotional image, loaded through xUtils, in a dialog that back presses and outside taps
 * can't close. Tapping the image opens jumpUrl under jumpName through ResourceUtil.openHelpPage.
 * The close button dismisses the dialog and then builds a NoticeController, which may go on to
 * show the notice pop-up.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.OnSafeClickListener;

import org.xutils.image.ImageOptions;
import org.xutils.x;

//活动弹窗
public class ImageAdDialog extends BaseDialog {
    private Activity activity;
    private String imageUrl;
    private String jumpName;
    private String jumpUrl;

    private ImageView closeView;
    private ImageView imageView;

    public ImageAdDialog(Activity activity, String imageUrl, String jumpName, String jumpUrl) {
        super(activity);
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.jumpName = jumpName;
        this.jumpUrl = jumpUrl;
    }

    @Override
    public void initData() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The view itself is set to FIT_XY, while the xUtils options ask for CENTER_INSIDE scaling
        // with cropping when the image is bound.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageOptions optionParams = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setCrop(true)
                .build();
        x.image().bind(imageView, imageUrl, optionParams);
    }

    @Override
    public void initListener() {
        // An image tap opens the page without dismissing this dialog.
        imageView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ResourceUtil.openHelpPage(activity, jumpName, jumpUrl, "TAG_ACTIVITYDIALOG");
            }
        });

        // 关闭按钮
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first; the NoticeController constructor starts its own status
                // request, so the notice appears only if the server's status allows it.
                dismiss();

                // 关闭后弹出公告
                new NoticeController(activity);
            }
        });
    }

    @Override
    public void initView() {
        imageView = (ImageView) findViewById(ResourceUtil.getResId("zz_img_activity", "id", activity));
        closeView = (ImageView) findViewById(ResourceUtil.getResId("zz_img_close", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_activity", "layout", activity);
    }
}
