/*
 * Plays timed welfare draws against activities that StandInServer serves, with start and end times
 * of day set relative to now. After login the SDK shows a banner, then the draw dialog with a
 * short countdown, then the reward. It also posts each activity's status to the server, and these
 * posts are counted from the request log. Noon is set first so that times a few minutes either
 * side stay on the same day, and each test clears the activities it added.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvilia.TimedActivity.FloatingBanner;
import com.ixvilia.TimedActivity.RewardDialog;
import com.ixvilia.TimedActivity.RewardRequester;
import com.ixvilia.TimedActivity.WelfareDialog;
import com.ixvilia.TimedActivity.WelfareTimer;
import com.ixvilia.standin.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 20: the timed welfare draw after login. */
public class WelfareTest extends SdkTestBase {

    /** Noon on the phone's clock, so that the activities' times of day do not wrap at midnight. */
    @Before
    public void noon() {
        localHour(12);
    }

    @After
    public void endActivities() {
        server.clearWelfare();
    }

    private static String inSeconds(int seconds) {
        // Formatted in the default zone, which localHour(12) has shifted. At 12:00:00,
        // inSeconds(-60) is 11:59:00 and inSeconds(180) is 12:03:00.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    private StandInServer.Welfare activity(int startIn, int endIn) {
        StandInServer.Welfare w = new StandInServer.Welfare();
        w.id = unique("w");
        w.name = "限时抽奖";
        w.bannerText = "限时抽奖即将开始";
        w.startTime = inSeconds(startIn);
        w.endTime = inSeconds(endIn);
        // A one-second countdown, so the prize button enables almost at once.
        w.timerSeconds = 1;
        w.prizes.add(new String[]{"p1", "100 钻石"});
        server.addWelfare(w);
        return w;
    }

    private FloatingBanner banner() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatingBanner) {
                return (FloatingBanner) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** How often this activity's status was sent: 2 starts it, 1 ends it for the player. */
    private int reported(String id, int status) {
        // Counts the logged bodies that hold both the id and a JSON status field with this value.
        return server.received("/sdk/welfare/status").stream()
                .filter(r -> r.contains(id) && r.contains("\"status\":\"" + status + "\"")).toArray().length;
    }

    @Test
    public void drawFromLoginToRewardDialog() {
        StandInServer.Welfare w = activity(-60, 180);
        startGame();
        String name = logInNewAccount();
        waitFor("banner", 10, () -> banner() != null);
        assertEquals("限时抽奖即将开始", banner().getText().toString());
        WelfareDialog dialog = waitForDialog(WelfareDialog.class, 15);
        // The banner is removed once the draw dialog shows.
        assertTrue(banner() == null);
        View choice = view(dialog, "zz_btn_welfare_1");
        waitFor("countdown ends", 5, choice::isEnabled);
        assertEquals("0", ((TextView) view(dialog, "zz_tv_welfare_seconds")).getText().toString());
        choice.performClick();
        RewardDialog reward = waitForDialog(RewardDialog.class, 10);
        assertEquals("恭喜获得：100 钻石", ((TextView) view(reward, "zz_tv_reward")).getText().toString());
        // StandInServer records each draw as user id, activity id, prize id and prize text.
        assertTrue(server.draws().contains(server.account(name).userId + " " + w.id + " p1 100 钻石"));
        click(reward, "zz_btn_reward_close");
        waitFor("over for this player", 10, () -> reported(w.id, 1) == 1);
    }

    @Test
    public void startTimesDecideWhenTheDrawOpens() throws InterruptedException {
        long startsAt = System.currentTimeMillis() + 12000;
        StandInServer.Welfare later = activity(12, 180);
        startGame();
        logInNewAccount();
        waitFor("start", 15, () -> reported(later.id, 2) == 1);
        long lead = startsAt - System.currentTimeMillis();
        // The start report came 2 to 8 seconds before the start time, which rules out opening at
        // login.
        assertTrue("opens about 5 s before its start, not at once: " + lead, lead > 2000 && lead < 8000);
        click(waitForDialog(WelfareDialog.class, 10), "zz_img_welfare_close");
        waitFor("closed for this player", 10, () -> reported(later.id, 1) == 1);

        server.clearWelfare();
        StandInServer.Welfare endingSoon = activity(-60, 30);
        WelfareTimer before = WelfareTimer.instance;
        RewardRequester.request(game, 1);
        // A new WelfareTimer instance marks that the answer has been handled.
        waitFor("the activity's answer", 10, () -> WelfareTimer.instance != before);
        // Real time on both sides of the idle gives any start post time to be made and to reach
        // the server before the count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals("too little time left to open", 0, reported(endingSoon.id, 2));
    }
}
