/*
 * Shared scaffolding for the SDK tests. Each test starts the example game's activity, whose
 * Application starts the SDK, then drives it by finding dialogs and views by resource name and
 * clicking them. Helpers also supply by hand what a phone, QQ, WeChat and the clock would provide.
 * Waiting runs the main looper in short real-time steps until a condition holds, because server
 * answers take real time. Before each test the SDK's statics go back to a fresh process's state;
 * after it the time zone is restored and open dialogs are dismissed.
 */
package com.ixvilia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvilia.demo.MainActivity;
import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.WeChatAuth;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.pay.PayDialogFragment;
import com.ixvilia.widget.DailyRecordChecker;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests run the example game (its Application starts the SDK) against the server stand-in.
 */
@RunWith(SdkTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server is static, so every test class shares one server and its request log also holds
     * earlier tests' requests. Tests therefore compare counts taken before and after an action.
     */
    protected static final StandInServer server = StandInServer.start();
    /** the one-key stand-in's auth page: a plain Dialog holding its LinearLayout */
    protected static final Predicate<Dialog> AUTH_PAGE = dialog -> dialog.getClass() == Dialog.class
            && ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout;
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    /**
     * Robolectric gives each test a new Application while the SDK's statics live on, as they do
     * for one process: start each test as a new process would.
     */
    @Before
    public void resetSdk() throws ReflectiveOperationException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "oaid-of-this-phone");
        SdkController.getInstance().eventPending = false;
        SdkConfig.realAge = 0;
        SdkConfig.ageLimit = null;
        // The static prefs still points at the previous test's Application. Repointing it at this
        // one's today_info file also lets tests edit the stored day through the game's context.
        Field prefs = DailyRecordChecker.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, RuntimeEnvironment.getApplication().getSharedPreferences("today_info", Context.MODE_PRIVATE));
    }

    @After
    public void closeDialogs() {
        // Passing null restores the JVM's startup default zone, which undoes localHour.
        TimeZone.setDefault(null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** The game's screen, created, started and resumed as Android does. */
    protected MainActivity startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        return game;
    }

    /** A view of a dialog or screen, by its resource name. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(Dialog dialog, String id) {
        // The name is resolved against the game's resources, so startGame must have run first. The
        // unchecked cast fails only where the caller assigns the view to the wrong type.
        return (V) dialog.findViewById(ResourceUtil.getResId(id, "id", game));
    }

    protected void click(Dialog dialog, String id) {
        View button = view(dialog, id);
        // A hidden button fails the test here instead of being clicked unseen.
        assertTrue(id + " is shown", button.isShown());
        button.performClick();
    }

    /** Taps the game's button with this text. */
    protected void tap(String text) {
        // The buttons must be direct children of the first child of the content root's first
        // child. Buttons nested any deeper end in the AssertionError below.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** What the game's callback has shown. */
    protected String gameLog() {
        return game.log.getText().toString();
    }

    protected static String unique(String prefix) {
        // This writes nanoTime modulo 100000000 in base 36. The result has at most six characters,
        // because 36^5 is below 100000000 and 36^6 is above it.
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** Logs a new player in from the game's login button, and answers the real-name check as asked. */
    protected String logInNewAccount() {
        String name = unique("player");
        logIn(agreedLoginDialog(), name, "secret1");
        waitFor("successLogin", 10, () -> gameLog().contains("successLogin " + name));
        return name;
    }

    /** The game's login button, then the login dialog with the agreement ticked. */
    protected LoginDialog agreedLoginDialog() {
        tap("登录");
        LoginDialog dialog = waitForDialog(LoginDialog.class, 10);
        ((CheckBox) view(dialog, "zz_chAgree")).setChecked(true);
        return dialog;
    }

    protected void logIn(LoginDialog dialog, String name, String password) {
        ((EditText) view(dialog, "zz_et_account")).setText(name);
        ((EditText) view(dialog, "zz_et_pwd")).setText(password);
        click(dialog, "zz_btn_login");
    }

    /** A valid ID card number for someone born on that day (yyyyMMdd). */
    protected static String idCard(String birth) {
        // The body is a fixed six-digit prefix, the birth and a fixed three-digit sequence. A
        // birth of exactly eight digits gives the 17 characters the loop reads.
        String body = "110101" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // Each digit is multiplied by its weight and summed, and the sum mod 11 indexes the check
        // character. For the first number RealNameTest submits, the sum is 126, 126 mod 11 is 5,
        // and index 5 is 7.
        return body + "10X98765432".charAt(sum % 11);
    }

    protected static String bornYearsAgo(int years) {
        // This is January 1st of the year that many years back. That birthday has already passed
        // on every day of the current year, so the age is exactly years.
        return (Calendar.getInstance().get(Calendar.YEAR) - years) + "0101";
    }

    protected void submit(AuthDialog dialog, String name, String id) {
        ((EditText) view(dialog, "zz_et_auth_name")).setText(name);
        ((EditText) view(dialog, "zz_et_auth_id")).setText(id);
        click(dialog, "zz_btn_auth_yes");
    }

    /** What the QQ app hands back to the game's onActivityResult. */
    protected static Intent qqAnswer(String accessToken) {
        return new Intent().putExtra("ret", 0).putExtra("openid", "qq-open").putExtra("access_token", accessToken)
                .putExtra("expires_in", "7776000");
    }

    /** What the WeChat app sends to the game's WXEntryActivity, made as the opensdk checks it. */
    protected static Intent weChatAnswer(int errCode, String code) {
        // toBundle copies the response's fields into the extras, and the appid in the content
        // string comes from WeChatAuth. The content, version 1 and package passed to the checksum
        // call are the same values set as extras, so they must change together.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + WeChatAuth.appId;
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    /** A phone with a ready SIM that knows its number. */
    protected void simWithNumber(String number) {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number(number);
    }

    /** The verification page: the number, the login button, then the custom views. */
    protected LinearLayout authPage() {
        Dialog page = waitForDialog("auth page", 10, AUTH_PAGE);
        // Child 0 of the content root is the page's LinearLayout. SocialLoginTest clicks its child
        // 1 to log in and its child 2 for another way in.
        return (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Makes the local time of day this hour, whatever the machine's clock says. */
    protected static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is ((hour - utcHour + 36) % 24) - 12; the +36 keeps the sum positive, so the
        // offset stays in -12..+11. For hour 10 at 02 UTC it is +08. For hour 20 at 22 UTC it is
        // -2, written GMT-02:00. Only the hour moves; minutes and seconds stay the machine's.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((hour - utcHour + 36) % 24) - 12)));
    }

    /** Two players who logged in and then bound the same phone; both logged out again. */
    protected String[] twoAccountsOn(String phone) {
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            names[i] = logInNewAccount();
            // Clearing the saved token logs this player out, so the next logInNewAccount is a
            // fresh login.
            ResourceUtil.saveToken("");
            server.bindPhone(names[i], phone);
        }
        return names;
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The pay dialog once it shows. */
    protected PayDialogFragment payDialog() {
        for (android.app.Fragment fragment : game.getFragmentManager().getFragments()) {
            // A fragment with no view has not been created yet. The first created one is returned,
            // or null when there is none.
            if (fragment instanceof PayDialogFragment && fragment.getView() != null) {
                return (PayDialogFragment) fragment;
            }
        }
        return null;
    }

    /** A new player who logs in and gives the real name of someone that many years old. */
    protected String logInVerified(int age) {
        String name = logInNewAccount();
        submit(waitForDialog(AuthDialog.class, 10), "王五", idCard(bornYearsAgo(age)));
        waitFor("verified", 10, () -> ZzManager.getRealAge() == age);
        return name;
    }

    /** Runs the main looper until the condition holds, for at most the seconds given. */
    protected static void waitFor(String what, int seconds, BooleanSupplier condition) {
        // The limit is on the real clock. Each round runs whatever the main looper has due, then
        // sleeps 20 ms before looking again.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The check runs before idling, so a condition still false when time is up fails, even
            // if one more idle would have met it.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The newest showing dialog of this type, once there is one. */
    protected static <T extends Dialog> T waitForDialog(Class<T> type, int seconds) {
        return type.cast(waitForDialog(type.getSimpleName(), seconds, type::isInstance));
    }

    protected static Dialog waitForDialog(String what, int seconds, Predicate<Dialog> which) {
        waitFor(what, seconds, () -> showing(which) != null);
        // The dialog is looked up again after the wait. The newest match is returned, which may
        // not be the one that ended the wait if another appeared since.
        return showing(which);
    }

    /** The newest dialog that shows now and is the one meant, or null. */
    protected static Dialog showing(Predicate<Dialog> which) {
        Dialog found = null;
        // Each match overwrites found, so the last match in the shown list wins. Dialogs shown
        // earlier and since dismissed are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && which.test(dialog)) {
                found = dialog;
            }
        }
        return found;
    }

    protected static void waitForToast(String text, int seconds) {
        // This passes if a toast with this text was shown at any point in the test, even one
        // already gone.
        waitFor("toast " + text, seconds, () -> ShadowToast.showedToast(text));
    }
}
