/*
 * Walks a payment through the pay dialog's WebView. The dialog loads a signed pay address, and the
 * test marks the order paid on the server. The page's JavaScript bridge or the back key then
 * starts the polling that delivers successPay and the purchase reports. Other tests cover unpaid
 * orders, refused payers, handing off to an external pay app, and how each platform's config field
 * switches its reports. The helpers wait for the dialog and the loaded address because these
 * appear on later main-thread turns.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.ixvilia.bean.Order;
import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.pay.PayDialogFragment;
import com.ixvilia.pay.PayResultPoller;
import com.ixvilia.widget.SdkConfig;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;

import java.lang.reflect.Method;

import org.junit.Test;
import org.xutils.common.util.MD5;

/** Jobs 13 and 22: pay through the web pay page, and the purchase and register reports. */
public class PayTest extends SdkTestBase {

    private PayDialogFragment shownPayDialog() {
        // payDialog() is null until the fragment is shown, so the fragment is returned only once
        // it exists.
        waitFor("pay dialog", 10, () -> payDialog() != null);
        return payDialog();
    }

    /** The dialog's WebView that shows the pay page. */
    private WebView payWeb(PayDialogFragment dialog) {
        return dialog.getView().findViewById(com.ixvilia.login.ResourceUtil.getResId("zz_wv_pay", "id", game));
    }

    /** The pay page once loaded: its address, as the WebView got it. */
    private Uri payPage(PayDialogFragment dialog) {
        WebView web = payWeb(dialog);
        waitFor("pay page", 10, () -> shadowOf(web).getLastLoadedUrl() != null);
        // Parsing the last loaded URL lets tests read order_no, price and sign as query
        // parameters.
        return Uri.parse(shadowOf(web).getLastLoadedUrl());
    }

    /** The page's JavaScript calling window.web.callback(). */
    private void pageCallsBack(PayDialogFragment dialog) throws ReflectiveOperationException {
        WebView web = payWeb(dialog);
        // The bridge is the object the dialog registered under the name web, so invoking callback
        // here acts exactly like the page calling it.
        Object bridge = shadowOf(web).getJavascriptInterface("web");
        Method callback = bridge.getClass().getMethod("callback");
        callback.invoke(bridge);
    }

    @Test
    public void paidOrderReachesTheGameOnceAndIsReported() throws Exception {
        startGame();
        logInVerified(30);
        Tracking.calls.clear();
        AppLog.calls.clear();
        TurboAgent.calls.clear();
        tap("支付 6 元");
        PayDialogFragment dialog = shownPayDialog();
        Uri page = payPage(dialog);
        String orderNo = page.getQueryParameter("order_no");
        // Price is in cents: the 6 元 button gives 600.
        assertEquals("600", page.getQueryParameter("price"));
        // The sign is the MD5 of the fields in this fixed order, written as key=value joined by &,
        // with the pay key appended without a separator; any change of order or text breaks the
        // match.
        assertEquals("signed with the game's pay key", MD5.md5("game_id=1098&user_id=" + ZzManager.getUser().getUserId()
                + "&order_no=" + orderNo + "&goods_id=gem60&goods_name=60 钻石&amount=1&price=600&cid=1001&ccid=web"
                + "demo-paykey"), page.getQueryParameter("sign"));
        // The token also reaches the page as the zz_token cookie for its address.
        assertTrue(CookieManager.getInstance().getCookie(page.toString()).contains("zz_token=" + ZzManager.getUser().getToken()));

        server.markPaid(orderNo, "12");
        pageCallsBack(dialog);
        waitFor("successPay", 10, () -> gameLog().contains("successPay " + orderNo));
        waitFor("platform reports", 10, () -> Tracking.calls.contains("payment " + orderNo + " wechatPay CNY 6.0")
                && AppLog.calls.contains("purchase gem60 1 wechatPay ¥ 6") && TurboAgent.calls.contains("onPay 6.0"));
        waitFor("purchase event", 10, () -> server.received("/sdk/report/event").stream()
                .anyMatch(r -> r.contains("event_type=3&pay=600")));
        // Waiting past later polls and then draining the main looper gives any repeated delivery a
        // chance to show up; splitting with limit -1 gives exactly two parts for one match.
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("successPay once", 2, gameLog().split("successPay " + orderNo, -1).length);
    }

    @Test
    public void unpaidOrderEndsWithoutSuccess() throws Exception {
        startGame();
        logInVerified(30);
        tap("支付 6 元");
        PayDialogFragment dialog = shownPayDialog();
        String orderNo = payPage(dialog).getQueryParameter("order_no");
        dialog.dismiss();
        // Dismissing without paying leads to three status polls and then one report-status check,
        // and no successPay.
        waitFor("three polls and the report check", 10, () -> server.received("/sdk/pay/report-status?order_id=" + orderNo).size() == 1);
        assertEquals(3, server.received("/sdk/pay/status?order_id=" + orderNo).size());
        assertFalse(gameLog().contains("successPay"));
    }

    @Test
    public void backKeyClosesThePageAndPolls() {
        startGame();
        logInVerified(30);
        tap("支付 6 元");
        PayDialogFragment dialog = shownPayDialog();
        String orderNo = payPage(dialog).getQueryParameter("order_no");
        server.markPaid(orderNo, "12");
        // Back on the dialog closes the page and starts the same polling, which finds the order
        // paid.
        dialog.getDialog().onBackPressed();
        waitFor("successPay", 10, () -> gameLog().contains("successPay " + orderNo));
        waitFor("the page is gone", 5, () -> payDialog() == null);
    }

    @Test
    public void minorsAndUnverifiedPlayersGetNoPayPage() {
        startGame();
        // The first login is a minor and gets only a toast; a new account without real-name checks
        // gets a toast and the AuthDialog.
        logInVerified(12);
        tap("支付 6 元");
        waitForToast("未成年人禁止充值！", 5);
        com.ixvilia.login.ResourceUtil.saveToken("");
        logInNewAccount();
        waitForDialog(AuthDialog.class, 10).dismiss();
        tap("支付 6 元");
        waitForToast("请先实名认证！否则无法支付！", 5);
        waitForDialog(AuthDialog.class, 5);
        assertNull(payDialog());
    }

    @Test
    public void externalPayLinkLeavesAndClosesOnReturn() throws Exception {
        startGame();
        logInVerified(30);
        tap("支付 6 元");
        PayDialogFragment dialog = shownPayDialog();
        WebView web = payWeb(dialog);
        payPage(dialog);
        // A true result means the WebView does not load the non-http scheme itself; instead an
        // activity is started for it and payAppType becomes 4.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=wx1", started.getDataString());
        assertEquals(4, SdkConfig.payAppType);
        // Pausing and resuming, as when the player comes back from the other app, leaves the
        // dialog closed.
        dialog.onPause();
        dialog.onResume();
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void registerIsReportedAndEachPlatformHasItsSwitch() {
        startGame();
        Tracking.calls.clear();
        AppLog.calls.clear();
        TurboAgent.calls.clear();
        String name = logInNewAccount();
        String uid = server.account(name).userId;
        waitFor("register reports", 10, () -> TurboAgent.calls.contains("onRegister")
                && AppLog.calls.contains("register account true") && Tracking.calls.contains("register " + uid));
        waitFor("register event", 10, () -> server.received("/sdk/report/event").stream()
                .anyMatch(r -> r.contains("user_id=" + uid) && r.contains("event_type=2")));

        // With all three keys set to 1, every platform is off, so reportRegister calls none of
        // them.
        SdkConfig.ttAppId = SdkConfig.ksAppId = SdkConfig.trackingKey = "1";
        Tracking.calls.clear();
        AppLog.calls.clear();
        TurboAgent.calls.clear();
        com.ixvilia.analytics.AnalyticsFacade.reportRegister(game, "account", true);
        assertTrue(Tracking.calls.isEmpty() && AppLog.calls.isEmpty() && TurboAgent.calls.isEmpty());

        // A paid order's answer is handled in one message: the platform left on shows it was.
        Order order = new Order("off-" + uid, "gem60", "60 钻石", 1, 600);
        server.markPaid(order.getOrderNo(), "12");
        SdkConfig.trackingKey = "demo-tracking";
        // With only trackingKey real, only Tracking reports the payment; after that, only ksAppId
        // is real and only TurboAgent reports.
        PayResultPoller.handlePayResult(order, true);
        waitFor("tracking's report", 10, () -> Tracking.calls.contains("payment off-" + uid + " wechatPay CNY 6.0"));
        assertTrue(AppLog.calls.isEmpty() && TurboAgent.calls.isEmpty());
        SdkConfig.trackingKey = "1";
        SdkConfig.ksAppId = "100002";
        Tracking.calls.clear();
        PayResultPoller.handlePayResult(order, true);
        waitFor("kuaishou's report", 10, () -> TurboAgent.calls.contains("onPay 6.0"));
        assertTrue(Tracking.calls.isEmpty() && AppLog.calls.isEmpty());
    }
}
