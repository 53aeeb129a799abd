package com.ixvilia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ixvilia.demo.MainActivity;
import com.ixvilia.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests run the example game (its Application starts the SDK) against the server stand-in.
 */
@RunWith(SdkTestRunner.class)
public abstract class SdkTestBase {
    protected static final StandInServer server = StandInServer.start();
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    @Before
    public void resetSdk() {
        SdkController.getInstance().eventPending = false;
    }

    /** The game's screen, created, started and resumed as Android does. */
    protected MainActivity startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        return game;
    }

    /** Runs the main looper until the condition holds, for at most the seconds given. */
    protected static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static <T extends Dialog> T waitForDialog(Class<T> type, int seconds) {
        waitFor(type.getSimpleName(), seconds, () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected static void waitForToast(String text, int seconds) {
        waitFor("toast " + text, seconds, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
