/*
 * Shows a non-cancellable real-name form with a name field and an ID-number field, prefilled from
 * the shared strings "realnameing" and "idcarding". BaseDialog.onCreate inflates the layout and
 * calls initView, initData and initListener in that order, so the views exist before initData
 * fills them and before listeners are attached. The confirm button passes both fields to
 * RealnameHelper.submitRealname and, on success, dismisses the dialog and forwards to the caller's
 * callback. The cancel button's label, chosen in initData, later decides whether a tap ends the
 * process or posts a message to SdkController.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.se7en.utils.SystemUtil;
import com.ixvilia.SdkController;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.RealnameHelper;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;
import com.ixvilia.widget.TimeUtil;

/**
 * 实名认证弹窗
 */
public class AuthDialog extends BaseDialog {
    /**
     * Used for every resource lookup, the click handlers and finishing; it is set in the
     * constructor, before onCreate runs getLayoutId and initView, which both read it.
     */
    private Activity activity;
    /**
     * The caller's callback, called only after submitRealname reports success and this dialog has
     * been dismissed.
     */
    private RealnameHelper.RealnameCallback callback;

    private EditText nameInput;  // 姓名输入框
    private EditText idInput;    // 身份证号输入框
    private Button noButton;     // 取消按钮
    private Button yesButton;    // 确认按钮
    private TextView titleView;  // 标题

    public AuthDialog(Activity activity, RealnameHelper.RealnameCallback callback) {
        super(activity);
        if (!isShowing()) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    @Override
    public void initData() {
        // Back presses and outside taps can't close the form, so it is left through the cancel
        // button or a successful submit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        // 根据配置设置弹窗大小
        if (SdkConfig.landscape) {
            // In landscape the width is 0.67 of the screen, so a 1920 px wide screen gives 1286
            // px; height 0 keeps the style's height.
            setWindowSizeWithMode(RATIO_LARGE, 0, DEFAULT_MODE);
        } else {
            setWindowSizeWithMode(RATIO_ALMOST_FULL, 0, DEFAULT_MODE);
        }

        // The flag key joins youkeOnlineType and userId, so each user has a separate stored flag;
        // a missing key reads as false.
        String youkeKey = SdkConfig.youkeOnlineType + SdkConfig.userId;
        boolean guestTimeRanOut = SystemUtil.getSharedBoolean(youkeKey, false);

        // 根据条件设置取消按钮文本
        if (SdkConfig.guestGameIds.contains(SdkConfig.gameId) && TimeUtil.getRegisterDays() == 0 && !guestTimeRanOut) {
            noButton.setText(ResourceUtil.getResId("zz_auth_no", "string", activity));
        } else {
            noButton.setText(ResourceUtil.getResId("zz_sign_out", "string", activity));
        }

        // 恢复之前输入的内容
        nameInput.setText(SystemUtil.getSharedString("realnameing", ""));
        idInput.setText(SystemUtil.getSharedString("idcarding", ""));
    }

    @Override
    public void initListener() {
        // 取消按钮点击事件
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The button's current text is compared with the sign-out string, so this branch
                // follows the label chosen in initData: the sign-out label finishes the activity
                // and then ends the process.
                if (noButton.getText().toString().equals(StringUtils.getResString(ResourceUtil.getResId("zz_sign_out", "string", activity)))) {
                    activity.finish();
                    System.exit(0);
                } else {
                    // Posts 261 when the guest's time is up; otherwise posts 272 only from 15
                    // registration days on, and nothing before that.
                    if (SdkConfig.guestTimeUp) {
                        SdkController.getInstance().postEmptyMessage(261);
                    } else {
                        if (TimeUtil.getRegisterDays() >= 15) {
                            SdkController.getInstance().postEmptyMessage(272);
                        }
                    }
                }
            }
        });

        // 确认按钮点击事件
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交实名认证
                RealnameHelper.submitRealname(activity, nameInput.getText().toString(), idInput.getText().toString(),
                    new RealnameHelper.RealnameCallback() {
                        @Override
                        public void onSuccess() {
                            dismiss();
                            callback.onSuccess();
                        }
                    });
            }
        });

        // 标题点击事件，打开网页
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openUrl(activity, "https://m.thepaper.cn/baijiahao_14280560");
            }
        });
    }

    @Override
    public void initView() {
        nameInput = (EditText) findViewById(ResourceUtil.getResId("zz_et_auth_name", "id", activity));
        idInput = (EditText) findViewById(ResourceUtil.getResId("zz_et_auth_id", "id", activity));
        noButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_auth_no", "id", activity));
        yesButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_auth_yes", "id", activity));
        titleView = (TextView) findViewById(ResourceUtil.getResId("tv_auth_title", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_auth", "layout", activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }
}
