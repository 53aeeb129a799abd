/*
 * Exercises what the game does after login: role reports, the exit dialog, the floating view and
 * lifecycle hooks, server-driven notices and ads, and the sealed-account dialog. Tests drive the
 * SDK through ZzManager or ServerApi. They then check dialogs by view id, the requests the test
 * server saw, and the call lists the analytics classes record.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.dialog.ImageAdDialog;
import com.ixvilia.dialog.SignOutDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.manager.SdkManager;
import com.ixvilia.update.UpdateDialog;
import com.ixvilia.widget.ServerApi;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;
import com.zz2217.ZzHelpActivity;

import java.lang.reflect.Method;

import org.junit.Test;

/** Jobs 14, 15, 17, 18 and 19: report role, exit, floating view, notices, a sealed account. */
public class GameScreenTest extends SdkTestBase {

    @Test
    public void reportedRoleReachesTheServerSigned() {
        startGame();
        String name = logInNewAccount();
        tap("上报角色");
        // The expected line joins user id, sid, role id, name and level with spaces, in the same
        // order as the fields set below.
        waitFor("role", 10, () -> server.roles().contains(server.account(name).userId + " 1 r1 Hero 10"));
        GUserinfo role = new GUserinfo();
        role.setSid("1");
        role.setRole_id("r2");
        // The name contains & and =, and it must still reach the server unchanged within the
        // reported fields.
        role.setRname("Red & Blue=2");
        role.setGlevel("10");
        ZzManager.report(role);
        waitFor("role with reserved characters", 10, () -> server.roles().contains(server.account(name).userId + " 1 r2 Red & Blue=2 10"));
    }

    @Test
    public void exitQuitsWithReportsAndBackToGameOnlyCloses() {
        startGame();
        logInNewAccount();
        ZzManager.exit();
        SignOutDialog dialog = waitForDialog(SignOutDialog.class, 5);
        assertEquals("退出游戏", ((Button) view(dialog, "zz_btn_update_left")).getText().toString());
        // The right button only closes the dialog; the activity keeps running.
        click(dialog, "zz_btn_update_right");
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        Tracking.calls.clear();
        // Counts taken before the second exit make each wait below need a new request.
        int removed = server.received("/sdk/online/remove").size();
        ZzManager.exit();
        click(waitForDialog(SignOutDialog.class, 5), "zz_btn_update_left");
        assertTrue(game.isFinishing());
        assertTrue(Tracking.calls.contains("exit"));
        waitFor("online remove", 10, () -> server.received("/sdk/online/remove").size() > removed);
        // The bt=0 stat is awaited after the activity is destroyed, following the online/remove
        // request from the exit button.
        int exits = server.received("/sdk/report/stat?bt=0").size();
        controller.pause().stop().destroy();
        waitFor("exit stat", 10, () -> server.received("/sdk/report/stat?bt=0").size() > exits);
    }

    @Test
    public void floatingViewCallsGoWhereTheSdkRoutesThem() {
        startGame();
        // With checked false the SDK counts as not initialised, so showFloat is held in
        // floatPending until resumeState replays it.
        SdkManager.getInstance().checked = false;
        ZzManager.showFloat();
        assertTrue("held until init", SdkManager.getInstance().floatPending);
        SdkManager.getInstance().checked = true;
        SdkManager.getInstance().resumeState();
        assertFalse("replayed", SdkManager.getInstance().floatPending);
        TurboAgent.calls.clear();
        // Pausing must both set SdkController's paused flag and pass onPagePause for MainActivity
        // to TurboAgent.
        controller.pause();
        assertTrue(SdkController.getInstance().paused);
        assertTrue(TurboAgent.calls.contains("onPagePause MainActivity"));
        controller.resume();
        assertFalse(SdkController.getInstance().paused);
    }

    @Test
    public void noticeOpensInAWebDialogThatItsPageCloses() throws Exception {
        startGame();
        logInNewAccount();
        // An empty popup image makes showAdDialog go straight to the web notice.
        server.setPopup("");
        ServerApi.showAdDialog(game);
        Dialog notice = waitForDialog("notice", 10,
                dialog -> dialog.findViewById(ResourceUtil.getResId("zz_web_notice", "id", game)) != null);
        WebView web = notice.findViewById(ResourceUtil.getResId("zz_web_notice", "id", game));
        waitFor("notice page", 10, () -> "https://api.sdk.example/h5/notice".equals(shadowOf(web).getLastLoadedUrl()));
        // The page closes the notice by calling dismissDialog on the JavaScript object registered
        // as Notice; reflection makes the same call here.
        Object bridge = shadowOf(web).getJavascriptInterface("Notice");
        Method dismiss = bridge.getClass().getMethod("dismissDialog");
        dismiss.invoke(bridge);
        assertFalse(notice.isShowing());
    }

    @Test
    public void activityImageOpensItsLinkAndClosesIntoTheNotice() {
        startGame();
        logInNewAccount();
        server.setPopup("https://files.sdk.example/files/activity.png");
        ServerApi.showAdDialog(game);
        ImageAdDialog ad = waitForDialog(ImageAdDialog.class, 10);
        // Clearing the popup first means that closing the ad falls through to the web notice
        // rather than another image.
        server.setPopup("");
        view(ad, "zz_img_activity").performClick();
        Intent link = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("https://api.sdk.example/h5/activity", link.getDataString());
        click(ad, "zz_img_close");
        waitForDialog("notice", 10, dialog -> dialog.findViewById(ResourceUtil.getResId("zz_web_notice", "id", game)) != null);
    }

    @Test
    public void sealedAccountGetsTheSealedDialog() {
        startGame();
        String name = logInNewAccount();
        server.seal(name);
        // A blank token forces a manual login, and the sealed account must land in the
        // UpdateDialog.
        ResourceUtil.saveToken("");
        logIn(agreedLoginDialog(), name, "secret1");
        UpdateDialog sealed = waitForDialog(UpdateDialog.class, 10);
        assertEquals("账号已封停", ((TextView) view(sealed, "zz_tv_update_title")).getText().toString());
        assertEquals("账号 " + name + " 已封停", ((TextView) view(sealed, "zz_tv_update_content")).getText().toString());
        // The service button opens ZzHelpActivity with the customer-service title; the exit button
        // then leads to the sign-out dialog.
        click(sealed, "zz_btn_update");
        Intent service = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(ZzHelpActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("官方客服", service.getStringExtra("title"));
        click(sealed, "zz_btn_tuichu");
        waitForDialog(SignOutDialog.class, 5);
    }
}
