/*
 * Tests the phone tab of the login dialog. A code is requested, read back from the test server's
 * record of texted codes and typed in, and then a login or a password reset goes through. The
 * cases cover a new number registering, a number tied to two accounts offering a choice in a
 * popup, the local checks on number and code length, and resetting a forgotten password before
 * logging in with it.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.login.RetrievePasswordDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: log in with a texted code, and reset a password with one. */
public class PhoneLoginTest extends SdkTestBase {

    private LoginDialog openPhoneTab() {
        LoginDialog dialog = agreedLoginDialog();
        click(dialog, "zz_tv_phone_login");
        return dialog;
    }

    private String requestCode(LoginDialog dialog, String phone) {
        ((EditText) view(dialog, "zz_et_phone")).setText(phone);
        click(dialog, "zz_tv_get_code");
        // The server has the code only after the request arrives, so the wait keeps the test from
        // reading it too soon.
        waitFor("code for " + phone, 10, () -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    @Test
    public void newNumberRegistersWithTextedCode() {
        startGame();
        String phone = newPhone();
        LoginDialog dialog = openPhoneTab();
        ((EditText) view(dialog, "zz_et_code")).setText(requestCode(dialog, phone));
        TextView getCode = view(dialog, "zz_tv_get_code");
        // Once a code is sent, the button shows a countdown ending in s and is disabled.
        waitFor("countdown", 5, () -> getCode.getText().toString().endsWith("s"));
        assertFalse(getCode.isEnabled());
        click(dialog, "zz_btn_login");
        waitFor("successLogin", 10, () -> gameLog().contains("successLogin " + phone));
        assertEquals(phone, ResourceUtil.getPhone());
        // Idling the main looper for 61 seconds runs the whole countdown, so the button's label
        // and enabled state come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("the button returns when the count ends", getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void numberWithSeveralAccountsLetsThePlayerPick() {
        startGame();
        String phone = newPhone();
        // twoAccountsOn binds two accounts to the number; index 1 is the one picked below.
        String second = twoAccountsOn(phone)[1];
        LoginDialog dialog = openPhoneTab();
        ((EditText) view(dialog, "zz_et_code")).setText(requestCode(dialog, phone));
        click(dialog, "zz_btn_login");
        waitFor("account choice", 10, () -> Shadows.shadowOf(game.getApplication()).getLatestPopupWindow() != null
                && Shadows.shadowOf(game.getApplication()).getLatestPopupWindow().isShowing());
        ListView list = Shadows.shadowOf(game.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtil.getResId("zz_ll_pop", "id", game));
        assertEquals(2, list.getAdapter().getCount());
        // Clicking row 1 with id 1 chooses the second account, whose name must then appear in
        // successLogin.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor("successLogin", 10, () -> gameLog().contains("successLogin " + second));
    }

    @Test
    public void refusesWrongNumberAndShortCode() {
        startGame();
        LoginDialog dialog = openPhoneTab();
        ((EditText) view(dialog, "zz_et_phone")).setText("12345");
        click(dialog, "zz_tv_get_code");
        // A bad number is refused before any request is sent, so the toast is already there right
        // after the click.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(dialog, "zz_btn_login");
        waitForToast("请输入正确的手机号！", 5);
        ((EditText) view(dialog, "zz_et_phone")).setText(newPhone());
        ((EditText) view(dialog, "zz_et_code")).setText("123");
        click(dialog, "zz_btn_login");
        waitForToast("请输入6位验证码！", 5);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetWithTextedCode() {
        startGame();
        String phone = newPhone();
        LoginDialog dialog = openPhoneTab();
        ((EditText) view(dialog, "zz_et_code")).setText(requestCode(dialog, phone));
        click(dialog, "zz_btn_login");
        waitFor("successLogin", 10, () -> gameLog().contains("successLogin " + phone));
        ResourceUtil.saveToken("");

        dialog = openPhoneTab();
        click(dialog, "zz_tv_account_login");
        ((EditText) view(dialog, "zz_et_account")).setText(phone);
        click(dialog, "zz_tv_forget_pwd");
        RetrievePasswordDialog reset = waitForDialog(RetrievePasswordDialog.class, 5);
        // The reset dialog is prefilled with the number typed in the account field.
        assertEquals(phone, ((EditText) view(reset, "zz_et_account")).getText().toString());
        click(reset, "zz_tv_get_code");
        waitFor("reset code", 10, () -> server.smsCode(phone) != null);
        ((EditText) view(reset, "zz_et_code")).setText(server.smsCode(phone));
        ((EditText) view(reset, "zz_et_pwd")).setText("newSecret");
        click(reset, "zz_btn_start");
        waitForToast("设置密码成功", 10);
        // After the reset, the saved current account is the number, then :zz:, then the new
        // password.
        assertEquals(phone + ":zz:newSecret", ResourceUtil.getNowAccount());

        logIn(dialog, phone, "newSecret");
        // Two successLogin lines for the number split the log into three parts: the first login
        // and this one.
        waitFor("login with the new password", 10, () -> gameLog().split("successLogin " + phone, -1).length == 3);
    }
}
