/*
 * Drives the real-name form and the play limits through the running example game. Each test starts
 * the game, then logs in or sets up an AgeLimit by hand, and moves time on by idling the main
 * looper for a duration, which is what fires the SDK's minute timers. The checks read the dialogs
 * and toasts the SDK shows, and the age and names it keeps in statics and shared preferences.
 * Those statics outlive a test, so the timer is cancelled after each one.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.dialog.MessageDialog;
import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.AgeLimit;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.TimerManager;
import com.ixvilia.widget.WorkdayChecker;
import com.se7en.utils.SystemUtil;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

/** Jobs 11 and 12: the real-name check and form, and the limits on minors and guests. */
public class RealNameTest extends SdkTestBase {
    @After
    public void stopTimer() {
        // The timer is static and survives the test's Application, so without this it would keep
        // counting minutes into the next test.
        TimerManager.cancelTimer();
    }

    @Test
    public void newAccountIsAskedAndAnAdultIsVerified() {
        startGame();
        logInNewAccount();
        AuthDialog dialog = waitForDialog(AuthDialog.class, 10);
        assertEquals("稍后认证", ((Button) view(dialog, "zz_btn_auth_no")).getText().toString());
        click(dialog, "zz_btn_auth_no");
        assertFalse(dialog.isShowing());
        ZzManager.authRealName();
        dialog = waitForDialog(AuthDialog.class, 5);

        // idCard would end this body in 7, because its weighted sum is 126 and 126 mod 11 is 5. A
        // final 4 is therefore a bad check digit: the form refuses it and the dialog stays open.
        submit(dialog, "张三", "110101199001011234");
        waitForToast("请输入正确的身份证号", 5);
        assertTrue(dialog.isShowing());
        // The typed name is kept while a check is pending, and the successful check below clears
        // it to an empty string.
        assertEquals("张三", SystemUtil.getSharedString("realnameing"));

        submit(dialog, "张三", "110101300101123");
        waitForToast("姓名或身份证号不正确", 10);
        submit(dialog, "张三", idCard(bornYearsAgo(30)));
        waitForToast("实名认证成功！奖励V币已到账", 10);
        assertFalse(dialog.isShowing());
        assertEquals(30, ZzManager.getRealAge());
        assertEquals("张**", SystemUtil.getSharedString(SdkConfig.realnameType));
        assertEquals("", SystemUtil.getSharedString("realnameing"));
    }

    @Test
    public void minorOutsideTheHourIsStopped() {
        // Hour 10 lies outside the evening hour named in tip 265 below, so a twelve-year-old is
        // stopped whatever the weekday.
        localHour(10);
        startGame();
        logInNewAccount();
        submit(waitForDialog(AuthDialog.class, 10), "李四", idCard(bornYearsAgo(12)));
        MessageDialog tip = waitForDialog(MessageDialog.class, 10);
        assertEquals("当前为非游戏时段", ((TextView) view(tip, "zz_title")).getText().toString());
        assertEquals(12, ZzManager.getRealAge());
    }

    @Test
    public void guestIsAskedAgainAfterFiveMinutes() {
        startGame();
        logInNewAccount();
        AuthDialog first = waitForDialog(AuthDialog.class, 10);
        click(first, "zz_btn_auth_no");
        // Five minutes of looper time still leaves the guest playing. The sixth minute brings the
        // form back, and the limit then reports 6 counted minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(showing(AuthDialog.class::isInstance));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AuthDialog again = waitForDialog(AuthDialog.class, 5);
        assertEquals("退出游戏", ((Button) view(again, "zz_btn_auth_no")).getText().toString());
        assertEquals(6, SdkConfig.ageLimit.getDuration());
    }

    @Test
    public void minorsPlayTimeEndsAfterNinetyMinutes() {
        startGame();
        // Login and verification are skipped: the flag and a fresh AgeLimit are set by hand and
        // its state refreshed, so only the looper's clock decides when play ends.
        SdkConfig.initialized = true;
        SdkConfig.ageLimit = new AgeLimit(12, 0, "minor", true);
        SdkConfig.ageLimit.refreshLimitState();
        // At exactly 90 minutes no tip shows yet. One more minute shows it, in line with the
        // 1.5-hour daily limit that tip 262 states.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        assertNull(showing(MessageDialog.class::isInstance));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        MessageDialog tip = waitForDialog(MessageDialog.class, 5);
        assertEquals("今日游戏时间已用完", ((TextView) view(tip, "zz_title")).getText().toString());
        assertFalse("an adult is not counted", new AgeLimit(20, 100, "adult", true).checkRealName());
    }

    @Test
    public void minutesAreKeptWithinTheDayOnly() {
        startGame();
        // A save followed by the day's first load yields 0, because that first load only records
        // the day. The second save is the one that survives a load.
        ResourceUtil.saveAgeLimit(new AgeLimit(12, 30, "today", true));
        assertEquals("the day's first check records the day", 0,
                ResourceUtil.loadAgeLimit(new AgeLimit(12, 0, "today", true)).getDuration());
        ResourceUtil.saveAgeLimit(new AgeLimit(12, 30, "today", true));
        assertEquals(30, ResourceUtil.loadAgeLimit(new AgeLimit(12, 0, "today", true)).getDuration());
        // Writing an earlier day under "today" in that file makes the stored minutes stale, so the
        // load starts again from 0. This works only because resetSdk points DailyRecordChecker at
        // this same preferences file.
        game.getSharedPreferences("today_info", Context.MODE_PRIVATE).edit().putString("today", "2000-01-01").commit();
        assertEquals(0, ResourceUtil.loadAgeLimit(new AgeLimit(12, 0, "today", true)).getDuration());
    }

    @Test
    public void onlineTipsNameTheirReason() {
        startGame();
        String[][] tips = {{"261", "游客体验时间已用完", "游客体验已结束，请完成实名认证后继续游戏。"},
                {"262", "今日游戏时间已用完", "根据防沉迷规定，未成年人每日累计游戏时间不得超过1.5小时，请注意休息。"},
                {"263", "节假日游戏时间已用完", "根据防沉迷规定，未成年人每日累计游戏时间不得超过1.5小时，请注意休息。"},
                {"265", "当前为非游戏时段", "未成年人仅可在周五、周六、周日和法定节假日的20时至21时进行游戏。"},
                {"272", "游客体验已满15天", "游客体验已结束，请完成实名认证后继续游戏。"}};
        for (String[] tip : tips) {
            SdkController.getInstance().eventPending = false;
            SdkController.getInstance().postEmptyMessage(Integer.parseInt(tip[0]));
            MessageDialog dialog = waitForDialog(MessageDialog.class, 5);
            assertEquals(tip[1], ((TextView) view(dialog, "zz_title")).getText().toString());
            assertEquals(tip[2], ((TextView) view(dialog, "zz_message")).getText().toString());
            assertEquals("退出游戏", ((Button) view(dialog, "zz_no")).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void holidayIsAskedOnlyInHourTwentyOnWeekdays() {
        AtomicReference<Boolean> answer = new AtomicReference<>();
        localHour(10);
        // There is no waitFor here: at hour 10 the answer must arrive during the call itself, or
        // get() would still be null.
        WorkdayChecker.checkWorkday(answer::set);
        assertFalse(answer.get());
        localHour(20);
        int before = server.received("/holiday/get").size();
        answer.set(null);
        WorkdayChecker.checkWorkday(answer::set);
        // This is read after localHour, so it is the weekday in the shifted zone, the same zone
        // the checker sees.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        waitFor("holiday answer", 10, () -> answer.get() != null);
        assertEquals(weekend, answer.get());
        // Friday to Sunday are answered without the server. Any other day costs exactly one
        // holiday request, and its answer is expected to be false.
        assertEquals(weekend ? before : before + 1, server.received("/holiday/get").size());
    }
}
