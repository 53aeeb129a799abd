/*
 * Plays the example game end to end under Robolectric, one JUnit test per stretch of the tour,
 * built on SdkTestBase's helpers. Each step announces itself with say, acts through tap, click or
 * direct SDK calls, waits on a condition, and prints what appeared through shows, printToasts and
 * collect. JUnit runs the tests by method name, so the order is firstANewPlayer,
 * thenMoreFromTheSdk, then thenOtherWaysIn, because 'M' sorts before 'O'. The toasts counter is
 * kept across calls within a test, so each toast is printed at most once.
 */
package com.ixvilia.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.SdkTestBase;
import com.ixvilia.ZzManager;
import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.dialog.SignOutDialog;
import com.ixvilia.dialog.WelcomeDialog;
import com.ixvilia.login.AutoLoginDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.pay.PayDialogFragment;
import com.zz2217.ZzWelcomeActivity;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the example game under Robolectric, with the server stand-in up, and plays it as a new
 * player would, printing what the SDK shows and what it hands back to the game ("[game] ...").
 * Run it with: mvn -q -B test -Dtest=ExampleTour
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExampleTour extends SdkTestBase {
    /**
     * Number of toasts already printed, compared with ShadowToast's running count to tell whether
     * a new one came.
     */
    private int toasts;

    /**
     * The blank line and "==" set each step apart from the "[sdk]" and "[game]" lines printed
     * under it.
     */
    private void say(String text) {
        System.out.println("\n== " + text);
    }

    /** Prints the toasts and the dialog the SDK shows now. */
    private <T extends Dialog> T shows(Class<T> type) {
        // Any new toast is printed before the dialog's texts, so the output keeps the order in
        // which things appeared; the limit 15 goes to waitForDialog as it stands.
        T dialog = waitForDialog(type, 15);
        printToasts();
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        System.out.println("[sdk] " + type.getSimpleName() + ":" + texts);
        return dialog;
    }

    /** Prints the newest toast, if one came since the last call. */
    private void printToasts() {
        // Only the newest toast is printed: if the count went from 1 to 3 since the last call, the
        // third toast is printed, the second is skipped, and toasts becomes 3.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[sdk] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE ends the walk for its
     * whole subtree. Buttons, EditTexts and CheckBoxes are TextViews too, so their labels and
     * typed text are collected, while empty texts are left out.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void firstANewPlayer() throws Exception {
        say("The game starts: the SDK reads its config, the server's switches, and shows its welcome screen");
        startGame();
        // Robolectric records startActivity calls without launching them, so the welcome activity
        // is built here by hand.
        Robolectric.buildActivity(ZzWelcomeActivity.class).setup();
        shows(WelcomeDialog.class);
        // Advances the main looper's clock by 3 s, running everything the welcome screen posted
        // with a delay up to then; the login dialog is expected next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("[sdk] channel " + ZzManager.getCid());

        say("After 3 s the login dialog: a new player registers with an account and a password");
        LoginDialog login = shows(LoginDialog.class);
        // A fresh account name each run; the last step of this test looks for this same name in
        // the automatic login.
        String name = unique("tour");
        ((EditText) view(login, "zz_et_account")).setText(name);
        ((EditText) view(login, "zz_et_pwd")).setText("secret1");
        ((CheckBox) view(login, "zz_chAgree")).setChecked(true);
        click(login, "zz_btn_login");
        // successLogin shows up only after MainActivity's callBack has run.
        waitFor("login", 10, () -> gameLog().contains("successLogin"));

        say("The new account is asked for its real name; a wrong ID card is refused, an adult's is taken");
        AuthDialog auth = shows(AuthDialog.class);
        // This first number is expected to be refused with a toast, with the dialog left open for
        // the second try.
        submit(auth, "赵六", "110101199001011234");
        waitForToast("请输入正确的身份证号", 5);
        printToasts();
        // The ID number is built for someone born 25 years ago, and the wait below checks that the
        // SDK reports exactly that age.
        submit(auth, "赵六", idCard(bornYearsAgo(25)));
        waitFor("verified", 10, () -> ZzManager.getRealAge() == 25);
        printToasts();
        System.out.println("[game] getRealAge() = " + ZzManager.getRealAge() + ", getUser() = " + ZzManager.getUser().getLoginName());

        say("The game reports its role");
        tap("上报角色");
        waitFor("role", 10, () -> !server.roles().isEmpty());
        System.out.println("[server] roles " + server.roles());

        say("The player pays 6 yuan on the pay page; the payment provider marks the order paid");
        tap("支付 6 元");
        waitFor("pay page", 10, () -> payDialog() != null);
        PayDialogFragment pay = payDialog();
        // The fragment's web view is found by its resource name through ResourceUtil, the same
        // lookup the SDK uses.
        android.webkit.WebView page = pay.getView().findViewById(ResourceUtil.getResId("zz_wv_pay", "id", game));
        waitFor("pay page", 10, () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        System.out.println("[sdk] pay page " + url);
        // The order number comes from the order_no parameter of the pay page's URL, so the server
        // marks exactly the order this page shows.
        server.markPaid(android.net.Uri.parse(url).getQueryParameter("order_no"), "12");
        // The page reaches the SDK through the JavaScript interface registered as "web"; calling
        // its callback method by reflection plays the page reporting back, and successPay is
        // expected to follow.
        Object bridge = shadowOf(page).getJavascriptInterface("web");
        bridge.getClass().getMethod("callback").invoke(bridge);
        waitFor("paid", 10, () -> gameLog().contains("successPay"));

        say("The player asks to leave, goes back to the game, then quits");
        ZzManager.exit();
        SignOutDialog exit = shows(SignOutDialog.class);
        // As the step says, the right button goes back to the game; exit is then called again to
        // reopen the dialog, and its left button quits.
        click(exit, "zz_btn_update_right");
        ZzManager.exit();
        click(shows(SignOutDialog.class), "zz_btn_update_left");
        // Ends the activity's lifecycle, so MainActivity forwards onPause and onDestroy to
        // ZzManager before the next start.
        controller.pause().stop().destroy();

        say("The next start logs the remembered account in by itself");
        // Nothing clears the saved token in between, so login goes through AutoLoginDialog and
        // reports the same name.
        startGame();
        tap("登录");
        shows(AutoLoginDialog.class);
        waitFor("auto login", 10, () -> gameLog().contains("successLogin " + name));
        printToasts();
    }


    /** Logs the current player out, as a new phone would start. */
    private LoginDialog loggedOutLoginDialog() {
        // Overwrites the remembered token so that the next tap on login shows the full LoginDialog
        // rather than AutoLoginDialog.
        ResourceUtil.saveToken("");
        tap("登录");
        LoginDialog login = shows(LoginDialog.class);
        ((CheckBox) view(login, "zz_chAgree")).setChecked(true);
        return login;
    }

    @Test
    public void thenOtherWaysIn() {
        startGame();
        say("A new player logs in with a code texted to the phone");
        LoginDialog login = loggedOutLoginDialog();
        // Switches the dialog to its phone form before the phone field and the code button are
        // used.
        click(login, "zz_tv_phone_login");
        String phone = newPhone();
        ((EditText) view(login, "zz_et_phone")).setText(phone);
        click(login, "zz_tv_get_code");
        // The code is read back from the server's record for that number, as the player would read
        // the text message.
        waitFor("text message", 10, () -> server.smsCode(phone) != null);
        System.out.println("[phone] text message: code " + server.smsCode(phone));
        ((EditText) view(login, "zz_et_code")).setText(server.smsCode(phone));
        click(login, "zz_btn_login");
        waitFor("phone login", 10, () -> gameLog().contains("successLogin " + phone));

        say("Another player taps QQ; the QQ app answers the game");
        click(loggedOutLoginDialog(), "zz_iv_qq_login");
        // QQ's answer goes straight to ZzManager.onActivityResult, the same entry that
        // MainActivity.onActivityResult forwards to; 11101 is passed as the request code as it
        // stands.
        ZzManager.onActivityResult(11101, android.app.Activity.RESULT_OK, qqAnswer(unique("qq-token-")));
        waitFor("QQ login", 10, () -> gameLog().contains("successLogin qq"));

        say("Another taps WeChat; the WeChat app answers the game's WXEntryActivity");
        click(loggedOutLoginDialog(), "zz_iv_weixin_login");
        // Building WXEntryActivity with the answer intent runs its onCreate, which hands the
        // intent to WeChatAuth.
        Robolectric.buildActivity(com.ixvilia.demo.wxapi.WXEntryActivity.class, weChatAnswer(0, unique("wxcode"))).setup();
        waitFor("WeChat login", 10, () -> gameLog().contains("successLogin wx"));

        say("On a phone whose SIM knows its number, login offers the one-key page");
        String number = newPhone();
        simWithNumber(number);
        // With the SIM's number set and the token overwritten, login is expected to offer the
        // one-key page instead of LoginDialog.
        ResourceUtil.saveToken("");
        tap("登录");
        android.widget.LinearLayout page = authPage();
        StringBuilder texts = new StringBuilder();
        collect(page, texts);
        System.out.println("[sdk] one-key page:" + texts);
        // Clicks the page's second child; the wait below expects a login under the SIM's number.
        page.getChildAt(1).performClick();
        waitFor("one-key login", 10, () -> gameLog().contains("successLogin " + number));
        printToasts();
    }

    @Test
    public void thenMoreFromTheSdk() {
        say("An activity is on: after login its banner, countdown and draw follow");
        localHour(12); // the phone's clock at noon, so that the activity's times of day do not wrap
        com.ixvilia.standin.StandInServer.Welfare draw = new com.ixvilia.standin.StandInServer.Welfare();
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("HH:mm:ss");
        draw.id = unique("tour");
        draw.name = "限时抽奖";
        draw.bannerText = "限时抽奖马上开始";
        // Starts one minute back and ends five minutes ahead, as times of day: at 12:00:00 that
        // gives 11:59:00 to 12:05:00, so the draw is open now.
        draw.startTime = time.format(new java.util.Date(System.currentTimeMillis() - 60000));
        draw.endTime = time.format(new java.util.Date(System.currentTimeMillis() + 300000));
        // A short countdown, so the wait on the first choice below ends quickly.
        draw.timerSeconds = 2;
        draw.prizes.add(new String[]{"gold", "1000 金币"});
        server.addWelfare(draw);
        startGame();
        String name = logInNewAccount();
        // A new account first gets the real-name dialog, as in firstANewPlayer; it is dismissed so
        // that the countdown dialog is what shows next.
        waitForDialog(AuthDialog.class, 10).dismiss();
        com.ixvilia.TimedActivity.WelfareDialog countdown = shows(com.ixvilia.TimedActivity.WelfareDialog.class);
        View choice = view(countdown, "zz_btn_welfare_0");
        // WelfareDialog.updateSeconds enables the choices only once the count reaches 0 or less.
        waitFor("countdown", 10, choice::isEnabled);
        // Choice 0 reaches WelfareDialog's callback as index 0, and the reward dialog is expected
        // next.
        choice.performClick();
        click(shows(com.ixvilia.TimedActivity.RewardDialog.class), "zz_btn_reward_close");
        // Removes the draw from the server so that later logins in this run do not get it.
        server.clearWelfare();

        say("The game shows the notices");
        com.ixvilia.widget.ServerApi.showAdDialog(game);
        // The notice dialog is told apart from other dialogs by containing the zz_web_notice view.
        android.webkit.WebView notice = waitForDialog("notice", 10,
                dialog -> dialog.findViewById(ResourceUtil.getResId("zz_web_notice", "id", game)) != null)
                .findViewById(ResourceUtil.getResId("zz_web_notice", "id", game));
        waitFor("notice page", 10, () -> shadowOf(notice).getLastLoadedUrl() != null);
        System.out.println("[sdk] notice page " + shadowOf(notice).getLastLoadedUrl());

        say("The account is sealed on the server; its next login is stopped");
        // After sealing, a login with the same name and password is expected to end in
        // UpdateDialog rather than in successLogin.
        server.seal(name);
        LoginDialog login = loggedOutLoginDialog();
        ((EditText) view(login, "zz_et_account")).setText(name);
        ((EditText) view(login, "zz_et_pwd")).setText("secret1");
        click(login, "zz_btn_login");
        shows(com.ixvilia.update.UpdateDialog.class);
    }
}
