/*
 * Shows a non-cancellable auto-login dialog with an animated loading image and a greeting built
 * from the login name, sized by screen orientation. setLoginName must be called before initData
 * runs, and setListener before the button is pressed, because initData reads the name and the
 * click handler calls the listener. The views are looked up in initView, so it must run before
 * initData and initListener use them.
 */
package com.ixvilia.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.dialog.StringCallback;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AutoLoginDialog extends BaseDialog {

    /**
     * Kept for resource lookups by name and for the greeting's colour.
     */
    private Context context;
    private StringCallback listener;
    private String loginName;
    private Button autoLoginButton;
    private ImageView loadImageView;
    private TextView loginNameView;

    public AutoLoginDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(StringCallback listener) {
        this.listener=listener;
    }

    public void setLoginName(String loginName) {
        this.loginName=loginName;
    }

    @Override
    public void initData() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // GIF decoding is left on so the loading image animates, cropped to fill its view.
        ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(loadImageView, "https://files.sdk.example/files/other/01f20644732f11ebb254525400ae7b54.gif", imageOptions);
        // With an empty name the greeting view keeps its layout text.
        if(!StringUtils.isEmpty(loginName)){
            Spannable sp = new SpannableString("欢迎您，"+loginName);
            // Indices 0 to 4 cover the four-character greeting prefix, so only that prefix is
            // greyed and the name keeps the default colour.
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getResId("zz_huise",
                    "color",context))),0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            loginNameView.setText(sp);
        }
        // Landscape and portrait use different width and height ratio pairs.
        if(SdkConfig.landscape){
            setWindowSize(RATIO_HALF,RATIO_LARGE);
        }else{
            setWindowSize(RATIO_EIGHTY,RATIO_SMALL);
        }
    }

    @Override
    public void initListener() {
        setCanceledOnTouchOutside(false);
        autoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; the result string is always empty,
                // so the press itself is the signal.
                dismiss();
                listener.onResult("");
            }
        });
    }

    @Override
    public void initView() {
        loginNameView = (TextView) findViewById(ResourceUtil.getResId("zz_tv_loginname", "id", context));
        autoLoginButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_auto_login", "id", context));
        loadImageView = (ImageView) findViewById(ResourceUtil.getResId("zz_img_load", "id", context));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_auto_login","layout",context);
    }
}
