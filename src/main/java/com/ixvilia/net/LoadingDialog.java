/*
 * A dialog in the zz_MyDialogStyle theme that shows a loading layout and starts its image's frame
 * animation when created. A touch outside does not close it; HttpClient shows and dismisses it
 * around its requests.
 */
package com.ixvilia.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ixvilia.login.ResourceUtil;

public class LoadingDialog extends Dialog {

    private Context context;
    private ImageView loadingImage;

    public LoadingDialog(@NonNull Context context) {
        super(context, ResourceUtil.getResId("zz_MyDialogStyle", "style", context));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId("zz_loading_layout", "layout", context));
        setCanceledOnTouchOutside(false);
        loadingImage = (ImageView) findViewById(ResourceUtil.getResId("zz_img_loading", "id", context));
        // The image in the layout must hold an AnimationDrawable, or this cast fails.
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
        anim.start();
    }

}
