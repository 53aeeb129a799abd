/*
 * Drives the account login flows end to end. Each test starts the game and works the login dialog
 * through views found by resource name. It then checks the game's log, the stored account data and
 * the requests the test server received. Tests clear the token with saveToken("") before reopening
 * the dialog by hand.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvilia.login.AutoLoginDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResourceUtil;

import org.junit.Test;
import org.robolectric.Shadows;

/** Jobs 4, 10 and 16: log in by account, switch account, and what the game can ask. */
public class AccountLoginTest extends SdkTestBase {

    @Test
    public void newAccountRegistersAndLogsIn() {
        startGame();
        // Counting reports before logging in lets the wait below pass only on a new login-report,
        // not one left from an earlier step.
        int reports = server.received("/sdk/user/login-report").size();
        String name = logInNewAccount();
        assertEquals(name, ZzManager.getUser().getLoginName());
        assertEquals(server.account(name).userId, ZzManager.getUser().getUserId());
        assertTrue(ResourceUtil.getNowAccount().startsWith(name));
        waitFor("login report", 10, () -> server.received("/sdk/user/login-report").size() > reports);
    }

    @Test
    public void secondStartLogsInAutomatically() {
        startGame();
        String name = logInNewAccount();
        // Destroying the activity and starting again acts as a second launch that still has the
        // saved token.
        controller.pause().stop().destroy();
        startGame();
        tap("登录");
        AutoLoginDialog dialog = waitForDialog(AutoLoginDialog.class, 10);
        waitFor("auto login", 10, () -> gameLog().contains("successLogin " + name));
        assertFalse(dialog.isShowing());
    }

    private LoginDialog openLoginDialog() {
        tap("登录");
        return waitForDialog(LoginDialog.class, 10);
    }

    /**
     * Sets both fields and the agreement box before every press, so each attempt starts from a
     * known state.
     */
    private void fill(LoginDialog dialog, String name, String password, boolean agreed) {
        ((EditText) view(dialog, "zz_et_account")).setText(name);
        ((EditText) view(dialog, "zz_et_pwd")).setText(password);
        ((CheckBox) view(dialog, "zz_chAgree")).setChecked(agreed);
        click(dialog, "zz_btn_login");
    }

    @Test
    public void refusesEmptyFieldsUntickedAgreementAndWrongPassword() {
        startGame();
        String name = logInNewAccount();
        controller.pause().stop().destroy();
        ResourceUtil.saveToken("");
        startGame();
        LoginDialog dialog = openLoginDialog();
        assertFalse("AGREECHECK 0 leaves the box unticked", ((CheckBox) view(dialog, "zz_chAgree")).isChecked());
        fill(dialog, name, "", true);
        waitForToast("用户名或密码为空！", 5);
        fill(dialog, name, "secret1", false);
        waitForToast("您还未阅读并同意《Demo 用户协议及隐私政策》", 5);
        fill(dialog, name, "wrong", true);
        waitForToast("账号或密码错误", 10);
        // The game log must show failed 2 while the dialog stays open for another try.
        waitFor("failed", 10, () -> gameLog().contains("failed 2"));
        assertTrue(dialog.isShowing());
        // The trailing space limits the check to this exact name, not a longer one that starts
        // with it.
        assertFalse(gameLog().contains("successLogin " + name + " "));
    }

    @Test
    public void savedAccountsPopupDeletesAnAccount() {
        startGame();
        String first = logInNewAccount();
        ResourceUtil.saveToken("");
        String second = logInNewAccount();
        ResourceUtil.saveToken("");
        LoginDialog dialog = openLoginDialog();
        // The latest login is prefilled, so the account field shows the second name.
        assertEquals(second, ((EditText) view(dialog, "zz_et_account")).getText().toString());
        click(dialog, "zz_iv_zhanghaojiantou");
        PopupWindow popup = Shadows.shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(ResourceUtil.getResId("zz_ll_pop", "id", game));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(second, list.getAdapter().getItem(0));
        // Row 1 is the first account, because the list puts the latest first; its clear icon is
        // clicked through a freshly built row view.
        list.getAdapter().getView(1, null, list).findViewById(ResourceUtil.getResId("zz_img_clear", "id", game)).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ResourceUtil.getAccounts().size());
        assertTrue(ResourceUtil.getAccounts().get(0).startsWith(second));
        // Deleting from the popup also removes the stored entry, not just the list row.
        assertTrue(ResourceUtil.findAccountEntry(first).isEmpty());
    }

    @Test
    public void protocolLinkOpensHelpPage() {
        startGame();
        LoginDialog dialog = openLoginDialog();
        click(dialog, "zz_txUserPro");
        // The protocol link starts ZzHelpActivity with the protocol address; building an activity
        // from that Intent then checks the page it loads and the title it shows.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(com.zz2217.ZzHelpActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(com.ixvilia.widget.SdkConfig.protocolUrl, started.getStringExtra("url"));
        com.zz2217.ZzHelpActivity page = org.robolectric.Robolectric.buildActivity(com.zz2217.ZzHelpActivity.class, started).setup().get();
        android.webkit.WebView web = page.findViewById(ResourceUtil.getResId("zz_wv_help", "id", page));
        assertEquals(com.ixvilia.widget.SdkConfig.protocolUrl, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("《Demo 用户协议及隐私政策》",
                ((android.widget.TextView) page.findViewById(ResourceUtil.getResId("zz_tv_help_title", "id", page))).getText().toString());
    }

    @Test
    public void accountSwitchAndExpiredTokenBringTheLoginDialogBack() {
        startGame();
        logInNewAccount();
        ZzManager.accountSwitch();
        LoginDialog dialog = waitForDialog(LoginDialog.class, 10);
        dialog.dismiss();
        // An expired token makes the setup call answer with the login prompt toast and reopen the
        // dialog.
        ResourceUtil.saveToken("expired");
        com.ixvilia.widget.ServerApi.loadSetUpInfo(game, null);
        waitForToast("请先登录", 10);
        waitForDialog(LoginDialog.class, 10);
    }
}
