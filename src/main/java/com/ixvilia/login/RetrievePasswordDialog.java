/*
 * Shows the password reset dialog: the user enters an account, requests a verification code, types
 * a new password and submits. initView binds the widgets by resource name, initListener wires the
 * code, submit and back buttons, and initData sizes the window and prefills the account. The views
 * must therefore be bound before initData runs. A successful reset also updates the stored account
 * history and the current account through ResourceUtil.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.SdkController;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.SmsCodeTimer;
import com.ixvilia.widget.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 找回密码
 */
public class RetrievePasswordDialog extends BaseDialog {
    private EditText etAccount, etCode, etPwd;
    private Button btnStart;
    private String account;
    private TextView tvBackLogin, tvGetCode;
    private Activity activity;

    /**
     * The account passed in only prefills the account field; submission always uses whatever is in
     * that field.
     */
    public RetrievePasswordDialog(Activity activity, String account) {
        super(activity);
        this.activity = activity;
        this.account = account;
    }

    /**
     * 处理找回密码
     */
    private void submitNewPassword() {
        // Fields are checked in the order account, code, password; the first empty one shows its
        // toast and nothing is sent.
        if (StringUtils.isEmpty(etAccount.getText().toString())) {
            SdkController.getInstance().showToast("账号不能为空");
            return;
        } else if (StringUtils.isEmpty(etCode.getText().toString())) {
            SdkController.getInstance().showToast("验证码不能为空");
            return;
        } else if (StringUtils.isEmpty(etPwd.getText().toString())) {
            SdkController.getInstance().showToast("密码不能为空");
            return;
        }
        // The account text becomes part of the URL path, while the new password and the code go in
        // a JSON body.
        RequestParams params = new RequestParams(SdkConfig.authBaseUrl + etAccount.getText().toString() + "/set-password");
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("password", etPwd.getText().toString());
        requestParams.put("code", etCode.getText().toString());
        params.setBodyContent(JsonUtils.mapToJson(requestParams));
        HttpClient.request(HttpMethod.POST, activity, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                RetrievePasswordDialog.this.dismiss();
                // Moves the account to the end of the history with the new password and makes it
                // the current account; the field text is still readable after dismiss.
                ResourceUtil.addAccount(etAccount.getText().toString(), etPwd.getText().toString());
                ResourceUtil.setNowAccount(etAccount.getText().toString() + SdkConfig.paramSeparator + etPwd.getText().toString());
                SdkController.getInstance().showToast("设置密码成功");
            }

            // Failures leave the dialog open with no further handling here.
            @Override
            public void onFailure(String s, int errorCode) {
            }
        });
    }

    @Override
    public void initData() {
        // Landscape uses the half-size ratio, portrait the almost-full one.
        setWindowSize(SdkConfig.landscape ? RATIO_HALF : RATIO_ALMOST_FULL, 0);
        etAccount.setText(StringUtils.isEmpty(account) ? "" : account);
    }

    @Override
    public void initListener() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and starts a new timer for the account currently typed.
                SmsCodeTimer smsCodeTimer = new SmsCodeTimer(activity, tvGetCode, etAccount.getText().toString(), 11);
                smsCodeTimer.start();
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        tvBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrievePasswordDialog.this.dismiss();
            }
        });
    }

    @Override
    public void initView() {
        // Ids are resolved by name at run time, so the layout from getLayoutId must define each of
        // these names; getResId returns 0 for a missing one.
        etAccount = (EditText) findViewById(ResourceUtil.getResId("zz_et_account", "id", activity));
        etCode = (EditText) findViewById(ResourceUtil.getResId("zz_et_code", "id", activity));
        etPwd = (EditText) findViewById(ResourceUtil.getResId("zz_et_pwd", "id", activity));
        btnStart = (Button) findViewById(ResourceUtil.getResId("zz_btn_start", "id", activity));
        tvBackLogin = (TextView) findViewById(ResourceUtil.getResId("zz_tv_back_login", "id", activity));
        tvGetCode = (TextView) findViewById(ResourceUtil.getResId("zz_tv_get_code", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_retrieve_pwd", "layout", activity);
    }
}
