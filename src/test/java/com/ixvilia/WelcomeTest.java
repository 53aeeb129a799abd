/*
 * Starts the welcome activity after the game and checks both ways it leads to the login dialog. On
 * a screen with a display cutout it stays an activity until a timed close. Otherwise it finishes
 * at once and shows a dialog whose image opens the welcome link. Time moves on by idling the
 * looper for three seconds.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;

import com.ixvilia.dialog.WelcomeDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.widget.SdkConfig;
import com.zz2217.ZzWelcomeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

/** Job 3: the game's welcome screen, as an activity on a screen with a cutout, else as a dialog. */
public class WelcomeTest extends SdkTestBase {

    @After
    public void noCutout() {
        // Resets the cutout so the next test's default display is plain.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(null);
    }

    @Test
    public void welcomeActivityOnACutoutScreenLeadsIntoLogin() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        startGame();
        ActivityController<ZzWelcomeActivity> welcome = Robolectric.buildActivity(ZzWelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.get().isFinishing());
        assertFalse(SdkConfig.welcomeGone);
        // Back returns true, so the screen handles the key itself.
        assertTrue(welcome.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(SdkConfig.welcomeGone);
        assertTrue(welcome.get().isFinishing());
        waitForDialog(LoginDialog.class, 10);
    }

    @Test
    public void welcomeDialogOnAPlainScreenLeadsIntoLogin() {
        startGame();
        ActivityController<ZzWelcomeActivity> welcome = Robolectric.buildActivity(ZzWelcomeActivity.class).setup();
        WelcomeDialog dialog = waitForDialog(WelcomeDialog.class, 5);
        assertTrue(welcome.get().isFinishing());
        view(dialog, "zz_img_welcome").performClick();
        // The image's click starts an activity whose data is the configured link.
        assertEquals(SdkConfig.welcomeLinkUrl, shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after the click the dialog has closed itself, and login follows.
        assertFalse(dialog.isShowing());
        waitForDialog(LoginDialog.class, 10);
    }
}
