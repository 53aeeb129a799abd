/*
 * Base for the SDK's dialogs: it applies a themed style from resources, then in onCreate sets the
 * optional window animation, the full-screen flag and the subclass layout before calling initView,
 * initData and initListener in that order. Subclasses supply the layout id and these three hooks.
 * They size the window as fractions of the screen through setWindowSizeWithMode, usually from
 * initData, when the window already exists.
 */
package com.ixvilia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixvilia.login.ResourceUtil;

abstract public class BaseDialog extends Dialog {

    /**
     * Fractions of the screen's width or height for setWindowSizeWithMode; they are public and not
     * final, so a change to one affects every dialog that reads it.
     */
    public static double RATIO_LARGE = 0.67; //大
    public static double RATIO_SMALL = 0.33; //小
    public static double RATIO_HALF = 0.5; //标准
    public static double RATIO_ALMOST_FULL = 0.83; //基本满屏(0.83)
    public static double RATIO_THREE_QUARTER = 0.75;
    public static double RATIO_EIGHTY = 0.8;
    public static double RATIO_FORTY = 0.4;

    /**
     * Mode 2 matches none of the special modes 1, 21 or 22, so it takes the plain fractional
     * branch of setWindowSizeWithMode.
     */
    public static int DEFAULT_MODE = 2;

    private Context context;
    private boolean animationEnabled = true;

    public BaseDialog(@NonNull Context context) {
        // 使用默认的MyDialogStyle作为风格
        super(context, ResourceUtil.getResId("zz_MyDialogStyle", "style", context));
        this.context = context;
    }

    public BaseDialog(@NonNull Context context, boolean enableAnim) {
        // 使用默认的MyDialogStyle作为风格
        super(context, ResourceUtil.getResId("zz_MyDialogStyle", "style", context));
        this.context = context;
        this.animationEnabled = enableAnim;
    }

    // 设置为全屏
    private void setFullScreen() {
        // Below KitKat the window keeps the flags from its style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /*分层模式下窗口大小设置
    * width-窗口宽度
    * height-窗口高度
    * mode-窗口显示模式
    * */
    public int setWindowSizeWithMode(double width, double height, int mode) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (mode == 1) {
            // Mode 1 treats width and height as pixel counts, truncated to int.
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
        } else if (mode == 21) {
            //以基准高度为依据实现等比缩放
            layoutParams.height = (int) (screenHeight * height);
            // Here width is a width-to-height ratio: on a screen 1080 px high, height 0.5 and
            // width 1.5 give a window 540 px high and 810 px wide.
            layoutParams.width = (int) (layoutParams.height * width);
        } else if (mode == 22) {
            //以基准宽度为依据实现等比缩放
            layoutParams.width = (int) (screenWidth * width);
            // The mirror of mode 21: width is a fraction of the screen width, and height is a
            // height-to-width ratio.
            layoutParams.height = (int) (layoutParams.width * height);
        } else {
            // A value of 0 or below leaves that dimension as the style set it; for example, width
            // 0.67 on a 1920 px screen gives 1286 px.
            if (width > 0) {
                layoutParams.width = (int) (screenWidth * width);
            }
            if (height > 0) {
                layoutParams.height = (int) (screenHeight * height);
            }
        }
        getWindow().setAttributes(layoutParams);

        // Returns the width now in the window attributes, which is the prior value when no width
        // was applied.
        return layoutParams.width;
    }

    // 按默认模式设置窗口大小
    public void setWindowSize(double width, double height) {
        setWindowSizeWithMode(width, height, DEFAULT_MODE);
    }

    public abstract void initData();

    public abstract void initListener();

    public abstract void initView();

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (animationEnabled) {
            getWindow().setWindowAnimations(ResourceUtil.getResId("zz_dialog_animation", "style", context));
        }
        setFullScreen();
        // The layout must be set before the init hooks, because initView looks up its views inside
        // it.
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }
}
