/*
 * Drives QQ, WeChat and one-key phone login with the outside apps' answers made by hand. A QQ
 * result is fed to ZzManager.onActivityResult, a WeChat answer starts the game's WXEntryActivity,
 * and one-key login is clicked on the auth page. Success and failure are read from the game's
 * callback log and from toasts. Server use is read from StandInServer's request log, counted
 * before each action because that log is shared by all tests.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvilia.demo.wxapi.WXEntryActivity;
import com.ixvilia.dialog.ListDialog;
import com.ixvilia.login.LoginDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;


import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 7, 8 and 9: QQ, WeChat and one-key phone login through their stand-ins. */
public class SocialLoginTest extends SdkTestBase {

    @Test
    public void qqLogsIn() {
        startGame();
        int asked = server.received("/sdk/auth/qq?unionid=qqu_").size();
        click(agreedLoginDialog(), "zz_iv_qq_login");
        ZzManager.onActivityResult(11101, Activity.RESULT_OK, qqAnswer("qq-token-" + unique("")));
        waitFor("QQ login", 10, () -> gameLog().contains("successLogin qq"));
        assertEquals(asked + 1, server.received("/sdk/auth/qq?unionid=qqu_").size());
    }

    @Test
    public void qqCancelAndErrorReachTheGame() {
        startGame();
        LoginDialog dialog = agreedLoginDialog();
        click(dialog, "zz_iv_qq_login");
        ZzManager.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        waitForToast("登录取消", 5);
        click(dialog, "zz_iv_qq_login");
        // The failure text ends with the error_code extra, -6 here, so the game learns why the
        // login failed.
        ZzManager.onActivityResult(10102, Activity.RESULT_OK, new Intent().putExtra("error_code", -6));
        waitFor("failed", 5, () -> gameLog().contains("failed 2: 登录失败-6"));
    }

    @Test
    public void weChatLogsInThroughTheGamesEntryScreen() {
        startGame();
        int asked = server.received("/sns/userinfo").size();
        click(agreedLoginDialog(), "zz_iv_weixin_login");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, unique("wxcode")))
                .setup().get();
        // The entry screen finishes itself once it has handed the answer on.
        assertTrue(entry.isFinishing());
        waitFor("WeChat login", 10, () -> gameLog().contains("successLogin wx"));
        assertEquals(asked + 1, server.received("/sns/userinfo").size());
    }

    @Test
    public void weChatCodeUsedTwiceFailsTheLogin() {
        startGame();
        click(agreedLoginDialog(), "zz_iv_weixin_login");
        Intent answer = weChatAnswer(BaseResp.ErrCode.ERR_OK, unique("wxcode"));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor("WeChat login", 10, () -> gameLog().contains("successLogin wx"));
        // The same intent delivers the same code again, and the second login with it must fail.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor("failed", 10, () -> gameLog().contains("failed 2: 登录失败"));
    }

    @Test
    public void weChatCancelReachesTheGame() {
        startGame();
        click(agreedLoginDialog(), "zz_iv_weixin_login");
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup();
        waitForToast("登录取消", 5);
    }

    @Test
    public void oneKeyLoginRegistersTheSimsNumber() {
        startGame();
        String number = newPhone();
        simWithNumber(number);
        int verified = server.received("/v1/web/loginTokenVerify").size();
        tap("登录");
        // Child 1 is the page's login button, after the number at child 0.
        authPage().getChildAt(1).performClick();
        waitFor("one-key login", 10, () -> gameLog().contains("successLogin " + number));
        assertEquals(verified + 1, server.received("/v1/web/loginTokenVerify").size());
    }

    @Test
    public void oneKeyNumberWithSeveralAccountsOffersAChoice() {
        startGame();
        String number = newPhone();
        String first = twoAccountsOn(number)[0];
        simWithNumber(number);
        tap("登录");
        authPage().getChildAt(1).performClick();
        ListDialog choice = waitForDialog(ListDialog.class, 10);
        android.widget.ListView list = view(choice, "zz_lv_dialog");
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Splitting with limit -1 keeps empty pieces, so 3 pieces means the text appears exactly
        // twice: once from twoAccountsOn and once from this choice. This also checks that item 0
        // is the first account.
        waitFor("chosen account logs in", 10, () -> gameLog().split("successLogin " + first, -1).length == 3);
    }

    @Test
    public void oneKeyOtherLoginOpensTheLoginDialog() {
        startGame();
        simWithNumber("13700000000");
        tap("登录");
        // Child 2 is the first custom view, the way into the other logins.
        View other = authPage().getChildAt(2);
        other.performClick();
        waitForDialog(LoginDialog.class, 5);
    }

    @Test
    public void oneKeyCancelledPageIsOfferedAgainThenGivesWayToTheLoginDialog() {
        startGame();
        simWithNumber(newPhone());
        tap("登录");
        int cancels = 0;
        while (true) {
            waitFor("auth page or login dialog", 5, () -> showing(AUTH_PAGE) != null || showing(LoginDialog.class::isInstance) != null);
            if (showing(LoginDialog.class::isInstance) != null) {
                break;
            }
            // The check fails on the fifth page, so up to four cancels are allowed before the
            // login dialog must appear.
            assertTrue("the page comes back at most three times", cancels < 4);
            showing(AUTH_PAGE).cancel();
            cancels++;
        }
        // More than one cancel means the page came back at least once.
        assertTrue("the page is offered again after a cancel", cancels > 1);
        waitForToast("cancel", 5);
    }
}
