/*
 * Pins welcome's delayed start of main between 1800 and 2000 ms of main-looper time. After 1800 ms
 * nothing is started and the activity is not finishing. After 200 ms more, main's intent is queued
 * and welcome is finishing. idleFor advances the paused clock, so no real time passes.
 */
package com.PelteRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomeOpensMainAfterTwoSecondsAndFinishes() {
        welcome activity = Robolectric.buildActivity(welcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());

        // 1800 + 200 = 2000 ms in total; the start fires only in this second step, which bounds
        // the delay to the range (1800, 2000].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
