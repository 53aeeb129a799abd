/*
 * Loads remote images into ImageView widgets through the xUtils image module, with options that
 * fit the image centered and cropped and show a placeholder mipmap while loading and again on
 * failure; each placeholder id is resolved by name against SdkController's current activity.
 */
package com.ixvilia.widget;

import android.widget.ImageView;

import com.ixvilia.SdkController;
import com.ixvilia.login.ResourceUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoader {

    /**
     * def is a mipmap resource name, used for both the loading and the failure drawable.
     */
    public static void loadImage(ImageView iv, String url, String def) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setCrop(true)
                .setLoadingDrawableId(ResourceUtil.getResId(def, "mipmap", SdkController.getInstance().currentActivity))
                .setFailureDrawableId(ResourceUtil.getResId(def, "mipmap", SdkController.getInstance().currentActivity))
                .build();

        x.image().bind(iv, url, imageOptions);
    }

    /**
     * Unlike loadImage, the placeholder is always the mipmap named zz_piao, and isCircle turns
     * circular rendering on or off.
     */
    public static void loadCircleImage(ImageView iv, String url, boolean isCircle) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setCircular(isCircle)
                .setCrop(true)
                .setLoadingDrawableId(ResourceUtil.getResId("zz_piao", "mipmap", SdkController.getInstance().currentActivity))
                .setFailureDrawableId(ResourceUtil.getResId("zz_piao", "mipmap", SdkController.getInstance().currentActivity))
                .build();

        x.image().bind(iv, url, imageOptions);
    }

}
