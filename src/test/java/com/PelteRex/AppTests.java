package com.PelteRex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandIn;

/** Helpers of the tests: waiting on the app's threads, its start, and taps. */
public final class AppTests {

    /** Runs the main looper, in steps of 20 ms, until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because the waiting is also on real threads, which the
        // paused looper does not time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives the background threads time; the idle then runs their posts
                // and moves the looper clock by the same 20 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped so that the test fails instead of going on with the interrupt lost.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** main as the launcher reaches it, through welcome, with the stand-in servers running. */
    public static main startMain() throws IOException {
        StandIn.start();
        welcome launcher = Robolectric.buildActivity(welcome.class).setup().get();
        // Covers welcome's two-second delay before it starts main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(main.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** startMain, once its update check has answered with the update dialog. */
    public static main startMainAfterUpdateCheck() throws IOException {
        main screen = startMain();
        // The check answers from a background thread, so the dialog appears only after some
        // waiting.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return screen;
    }

    /** The activity that the intent starts, made as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails when the intent names another activity, so a test cannot start the wrong screen.
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view and runs what the click posts. */
    public static void click(View view) {
        view.performClick();
        // Handlers posted by the click run before the caller checks what they did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y) {
        // Times and meta state are 0; callers send ACTION_DOWN and then ACTION_UP for a full tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
