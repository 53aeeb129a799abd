/*
 * Runs the login dialog in two modes, account and password or phone and SMS code, and also offers
 * QQ, WeChat and one-key login. The loginMode field decides which panel is visible, what the
 * account popup lists and how doLogin builds its request and reads the reply. Account mode posts
 * name and password as JSON; phone mode puts number and code in the URL path, then logs in the
 * single returned user or lists several in the popup. Every login button is gated by the agreement
 * checkbox, and results go to ResourceUtil.processLoginResult with the controller's callback.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.SdkController;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.dialog.ListDialog.ItemSelectListener;
import com.ixvilia.login.onekey.OneKeyLogin;
import com.ixvilia.net.HttpClient;
import com.ixvilia.net.JsonUtils;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.SmsCodeTimer;
import com.ixvilia.widget.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class LoginDialog extends BaseDialog {

    /**
     * Used for resource lookups by name, popups, toasts and as the HTTP request context.
     */
    private Activity activity;
    private TextView accountTab, phoneTab, getCodeButton, forgetPwdButton, userProtocolLink,oneKeyButton;
    private EditText phoneInput, codeInput, accountInput, passwordInput;
    private Button loginButton;
    private CheckBox agreeCheckBox;
    private ImageView qqLoginButton, weixinLoginButton, accountArrow;
    private View accountPanel, phonePanel;
    private PopupWindow accountPopup;
    private PopupAdapter accountAdapter;
    private ListView accountListView;
    /**
     * Points at the most recently initialised dialog; set in initData.
     */
    public static LoginDialog instance;

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    // 1: account login, 2: phone login
    private int loginMode = 1;
    /**
     * Raw stored account entries, each a name and an optional password joined by
     * SdkConfig.paramSeparator; in account mode its order matches accountNames, so a popup
     * position picks the right entry.
     */
    private List<String> savedAccounts = new ArrayList<>();
    /**
     * The same list object is handed to the adapter, so clearing and refilling it here changes
     * what the popup shows.
     */
    private ArrayList<String> accountNames = new ArrayList<>();

    /**
     * Creates the popup, its adapter and list view on first use and afterwards only hands the
     * adapter the current names. Click and delete handlers are bound again on every call so they
     * use the listener passed this time.
     */
    private void showAccountPopup(final ItemSelectListener listener) {
        if (accountPopup != null && accountAdapter != null) {
            accountAdapter.setItems(accountNames);
        } else {
            accountAdapter = new PopupAdapter(activity, accountNames);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(ResourceUtil.getResId("zz_popwin", "layout", activity), null, true);
            accountListView = (ListView) view.findViewById(ResourceUtil.getResId("zz_ll_pop", "id", activity));
            accountListView.setAdapter(accountAdapter);
            // The popup sizes itself to its content.
            accountPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountPopup.setAnimationStyle(ResourceUtil.getResId("zz_PopupAnimation", "style", activity));
            // It neither takes focus nor closes on outside touches, so it stays open until a row
            // or its own background is tapped or the arrow toggles it.
            accountPopup.setOutsideTouchable(false);
            accountPopup.setFocusable(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountPopup.dismiss();
                }
            });
        }
        // Clear icons appear only in account mode, where entries come from local storage;
        // phone-mode entries come from the server reply.
        accountAdapter.setShowClear(loginMode == 1);
        // The popup drops below the input of the current mode, shifted 200 pixels right and 250
        // pixels up.
        accountPopup.showAsDropDown(loginMode == 1 ? accountInput : phoneInput, 200, -250);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is also the index into savedAccounts or userList, since those lists
                // were read in the same order as accountNames.
                listener.onItemSelected(accountNames.get(position), position);
                accountPopup.dismiss();
            }
        });
        accountAdapter.setItemDeleteListener(new PopupAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(String item, int index) {
                // The removed name is passed to ResourceUtil.addAccount with an empty second
                // value; the stored list is then re-read and the names rebuilt so the popup shows
                // what storage now holds.
                ResourceUtil.addAccount(item,"");
                savedAccounts = ResourceUtil.getAccounts();
                accountNames.clear();
                for (String str: savedAccounts) {
                    // split treats the separator as a regular expression and index 0 keeps the
                    // name, so an entry of name, separator, password shows only the name.
                    accountNames.add(str.split(SdkConfig.paramSeparator)[0]);
                }
                accountAdapter.setItems(accountNames);
            }
        });
    }

    /**
     * action and userList are only read in phone mode; the arrow button passes null for both, so
     * in phone mode it lists nothing and no popup appears.
     */
    private void showAccountChoices(final String action, final JSONArray userList) {
        try {
            accountNames.clear();
            if (loginMode == 1) {
                savedAccounts = ResourceUtil.getAccounts();
                for (String str: savedAccounts) {
                    accountNames.add(str.split(SdkConfig.paramSeparator)[0]);
                }
            } else {
                if (userList != null){
                    for (int i=0;i<userList.length();i++){
                        try {
                            // An entry without login_name is logged and left out.
                            accountNames.add(userList.getJSONObject(i).getString("login_name"));
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // With no names the method returns without showing the popup.
            if (accountNames == null || accountNames.size() == 0) {
                return;
            }
            showAccountPopup(new ItemSelectListener() {
                @Override
                public void onItemSelected(String item, int index) {
                    if (loginMode == 1) {
                        // Account mode fills both fields from the stored entry; an entry holding
                        // just a name, with no separator, leaves the password empty.
                        accountInput.setText(savedAccounts.get(index).split(SdkConfig.paramSeparator)[0]);
                        passwordInput.setText(savedAccounts.get(index).split(SdkConfig.paramSeparator).length > 1 ? savedAccounts.get(index).split(SdkConfig.paramSeparator)[1] : "");
                        accountPopup.dismiss();
                    } else {
                        try {
                            // Phone mode logs in straight away as the chosen user, tagging it with
                            // the server's action, method phone and an empty password.
                            JSONObject jsonData = userList.getJSONObject(index);
                            jsonData.put("action", action);
                            jsonData.put("method", "phone");
                            jsonData.put("password", "");
                            ResourceUtil.processLoginResult(SdkController.getInstance().callBack, jsonData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Gate for every login button; an unchecked box shows a toast and returns false.
     */
    private boolean isAgreed() {
        boolean isAgreed = agreeCheckBox.isChecked();
        if (!isAgreed) {
            SdkController.getInstance().showToast("您还未阅读并同意《Demo 用户协议及隐私政策》");
        }
        return isAgreed;
    }

    /**
     * Validates the inputs of the current mode, builds the URL and JSON body and posts them; the
     * reply is handled in the callback, and parse or network failures end in onLoginFailed.
     */
    private void doLogin() {

        if (!isAgreed()) {
            return;
        }

        // Only account mode fills this map, so phone mode sends a body with no fields.
        Map<String, String> data = new HashMap<>();
        String url;
        if (loginMode == 1) {
            // Both fields must be non-empty; no length or format rule is applied.
            if (TextUtils.isEmpty(accountInput.getText().toString()) || TextUtils.isEmpty(passwordInput.getText().toString())) {
                SdkController.getInstance().showToast("用户名或密码为空！");
                return;
            }
            url = SdkConfig.loginUrl;
            data.put("login_name", accountInput.getText().toString());
            data.put("password", passwordInput.getText().toString());
        } else {
            if (!StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
                SdkController.getInstance().showToast("请输入正确的手机号！");
                return;
            }
            // The code must be exactly six characters, so five or seven digits are rejected before
            // any request.
            if (codeInput.getText().toString() == null || codeInput.getText().toString().length() != 6) {
                SdkController.getInstance().showToast("请输入6位验证码！");
                return;
            }
            // Phone and code go in the path, giving the base followed by phone, slash, code,
            // slash, login.
            url = SdkConfig.phoneAuthBaseUrl + phoneInput.getText().toString() + "/" + codeInput.getText().toString() + "/login";
        }
        RequestParams requestParams = new RequestParams(url);
        String body = JsonUtils.mapToJson(data);
        requestParams.setBodyContent(body);
        HttpClient.request(HttpMethod.POST, activity, requestParams, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject accountInfo = new JSONObject(t);
                    // The branch follows loginMode when the reply arrives.
                    if (loginMode == 1) {
                        accountInfo.put("method", "account");
                        // The typed password is added to the server's reply, tagged as an account
                        // login, before it is passed on.
                        accountInfo.put("password", passwordInput.getText().toString());
                        ResourceUtil.processLoginResult(SdkController.getInstance().callBack, accountInfo);
                        // Only account mode closes the dialog here.
                        dismiss();
                    } else {
                        // A reply without action or user_list throws JSONException, which the
                        // catch below turns into onLoginFailed.
                        String action = accountInfo.getString("action");
                        JSONArray userList = accountInfo.getJSONArray("user_list");
                        // The number is saved before the user list is checked, so
                        // switchToPhoneMode pre-fills it next time even if this login fails.
                        ResourceUtil.setPhone(phoneInput.getText().toString());
                        if (userList == null || userList.length() == 0) {
                            SdkController.getInstance().onLoginFailed();
                            return;
                        }
                        // Several users open the chooser popup and the dialog stays open; a single
                        // user logs in directly.
                        if (userList.length() > 1) {
                            showAccountChoices(action, userList);
                        } else {
                            JSONObject userInfo = userList.getJSONObject(0);
                            userInfo.put("action", action);
                            userInfo.put("method", "phone");
                            // The SMS code is sent on as the password only when action equals
                            // SdkConfig.registerType; otherwise the password is empty.
                            userInfo.put("password", (action.equals(SdkConfig.registerType)) ? codeInput.getText().toString() : "");
                            ResourceUtil.processLoginResult(SdkController.getInstance().callBack, userInfo);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    SdkController.getInstance().onLoginFailed();
                }
            }

            @Override
            public void onFailure(String ex, int code) {
                // Network or server failures report login failure and leave the dialog open.
                SdkController.getInstance().onLoginFailed();
            }
        });
    }

    /**
     * Highlights the account tab, shows its panel and pre-fills both fields from the current
     * stored account, split the same way as saved entries.
     */
    private void switchToAccountMode() {
        loginMode = 1;
        accountTab.setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_blue_pressed", "color", activity)));
        accountTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        phoneTab.setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_toumin3", "color", activity)));
        phoneTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        accountPanel.setVisibility(View.VISIBLE);
        phonePanel.setVisibility(View.GONE);
        // With no current account the fields keep whatever they held.
        if (!StringUtils.isEmpty(ResourceUtil.getNowAccount())) {
            accountInput.setText(ResourceUtil.getNowAccount().split(SdkConfig.paramSeparator)[0]);
            passwordInput.setText(ResourceUtil.getNowAccount().split(SdkConfig.paramSeparator).length > 1 ? ResourceUtil.getNowAccount().split(SdkConfig.paramSeparator)[1] : "");
        }
        oneKeyButton.setText("手机号一键登录");
        oneKeyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the phone tab, shows its panel and pre-fills the last saved phone number.
     */
    private void switchToPhoneMode() {
        loginMode = 2;
        accountTab.setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_toumin3", "color", activity)));
        accountTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        phoneTab.setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_blue_pressed", "color", activity)));
        phoneTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        accountPanel.setVisibility(View.GONE);
        phonePanel.setVisibility(View.VISIBLE);
        phoneInput.setText(ResourceUtil.getPhone());
        oneKeyButton.setText("手机号一键登录");
        oneKeyButton.setVisibility(View.VISIBLE);
    }

    /**
     * QQ needs only its app id; WeChat is shown only when both its app id and secret are set.
     */
    private void updateThirdPartyButtons() {
        if (StringUtils.isEmpty(TencentConstants.appId)) {
            qqLoginButton.setVisibility(View.GONE);
        } else {
            qqLoginButton.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(WeChatAuth.appSecret) && !StringUtils.isEmpty(WeChatAuth.appId)) {
            weixinLoginButton.setVisibility(View.VISIBLE);
        } else {
            weixinLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the static instance, the checkbox default, non-cancellable behaviour and an
     * orientation-based width, then opens in account mode so the fields are pre-filled.
     */
    @Override
    public void initData() {
        instance = this;
        agreeCheckBox.setChecked(SdkConfig.agreeChecked);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setWindowSize(SdkConfig.landscape ? RATIO_FORTY : RATIO_EIGHTY, 0);
        updateThirdPartyButtons();
        switchToAccountMode();
    }

    @Override
    public void initListener() {
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreed()) {
                    return;
                }
                TencentConstants.login(activity, 1, SdkController.getInstance().callBack);
            }
        });
        weixinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreed()) {
                    return;
                }
                WeChatAuth.authorize(activity, 1, SdkController.getInstance().callBack);
            }
        });

        userProtocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceUtil.openHelpPage(activity, SdkConfig.protocolUrl, "《Demo 用户协议及隐私政策》", "TAG_PROT");
            }
        });

        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing, so typed input is not
                // overwritten by the pre-fill.
                if (loginMode == 2) {
                    switchToAccountMode();
                }
            }
        });
        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginMode == 1) {
                    switchToPhoneMode();
                }
            }
        });
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-key login closes this dialog and hands over to SdkController.checkLogin only
                // when OneKeyLogin.isVerifyEnabled allows it; otherwise a toast asks for mobile
                // data.
                if (OneKeyLogin.isVerifyEnabled(activity)) {
                    dismiss();
                    SdkController.getInstance().checkLogin();
                } else {
                    SdkController.getInstance().showToast("请先打开数据流量");
                }
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    // A new timer is started on every valid tap and is given the get-code button
                    // and this number.
                    SmsCodeTimer smsCodeTimer = new SmsCodeTimer(activity, getCodeButton, phoneInput.getText().toString(), 12);
                    smsCodeTimer.start();
                } else {
                    Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles the popup: it closes an open one, otherwise rebuilds the list
                // and shows it.
                if (accountPopup != null && accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else {
                    showAccountChoices(null, null);
                }
            }
        });
        forgetPwdButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password-recovery dialog receives the trimmed account text as its
                        // starting value.
                        RetrievePasswordDialog forgetPwdDialog = new RetrievePasswordDialog(activity, accountInput.getText().toString().trim());
                        forgetPwdDialog.show();
                    }
                });
    }

    /**
     * All views are resolved by resource name through ResourceUtil.getResId; this must run before
     * initData and initListener, which use these fields.
     */
    @Override
    public void initView() {
        accountTab = (TextView) findViewById(ResourceUtil.getResId("zz_tv_account_login", "id", activity));
        phoneTab = (TextView) findViewById(ResourceUtil.getResId("zz_tv_phone_login", "id", activity));
        accountPanel = findViewById(ResourceUtil.getResId("zz_ll_account", "id", activity));
        phonePanel = findViewById(ResourceUtil.getResId("zz_ll_phone", "id", activity));
        phoneInput = (EditText) findViewById(ResourceUtil.getResId("zz_et_phone", "id", activity));
        codeInput = (EditText) findViewById(ResourceUtil.getResId("zz_et_code", "id", activity));
        getCodeButton = (TextView) findViewById(ResourceUtil.getResId("zz_tv_get_code", "id", activity));
        forgetPwdButton = (TextView) findViewById(ResourceUtil.getResId("zz_tv_forget_pwd", "id", activity));
        accountInput = (EditText) findViewById(ResourceUtil.getResId("zz_et_account", "id", activity));
        passwordInput = (EditText) findViewById(ResourceUtil.getResId("zz_et_pwd", "id", activity));
        loginButton = (Button) findViewById(ResourceUtil.getResId("zz_btn_login", "id", activity));
        agreeCheckBox = (CheckBox) findViewById(ResourceUtil.getResId("zz_chAgree", "id", activity));
        userProtocolLink = (TextView) findViewById(ResourceUtil.getResId("zz_txUserPro", "id", activity));
        qqLoginButton = (ImageView) findViewById(ResourceUtil.getResId("zz_iv_qq_login", "id", activity));
        weixinLoginButton = (ImageView) findViewById(ResourceUtil.getResId("zz_iv_weixin_login", "id", activity));
        oneKeyButton = (TextView) findViewById(ResourceUtil.getResId("zz_tv_trail", "id", activity));
        accountArrow = (ImageView) findViewById(ResourceUtil.getResId("zz_iv_zhanghaojiantou", "id", activity));
    }

    /**
     * The layout is also resolved by name.
     */
    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_login_reg", "layout", activity);
    }
}
