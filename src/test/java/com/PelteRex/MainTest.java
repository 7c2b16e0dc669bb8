/*
 * Tests main's line search, its two failure toasts and the confirm-before-exit dialog on the back
 * key. search types the line, presses and releases the search button, checking the background
 * swap. It then waits for a dialog newer than the one shown before and returns it as the search's
 * ProgressDialog. searchStation builds on search to give the intent main sends to station, which
 * StationTest and BusLocationTest start from. Every test begins with startMainAfterUpdateCheck, so
 * the update offer is already up and cannot be taken for the search's dialog.
 */
package com.PelteRex;

import static com.PelteRex.AppTests.click;
import static com.PelteRex.AppTests.startMainAfterUpdateCheck;
import static com.PelteRex.AppTests.touch;
import static com.PelteRex.AppTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Types the line and taps the search button; returns its progress dialog. */
    static ProgressDialog search(main screen, String line) {
        // Remembering the current dialog lets the wait detect the new one by identity; without it,
        // the update dialog already on screen would satisfy the wait at once.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.editText1)).setText(line);
        Button button = (Button) screen.findViewById(R.id.button1);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(screen.getDrawable(R.drawable.search_press).getConstantState(), button.getBackground().getConstantState());
        // The new dialog is only awaited after the release, with the background back to
        // search_normal.
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(screen.getDrawable(R.drawable.search_normal).getConstantState(), button.getBackground().getConstantState());
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The cast throws ClassCastException if the newest dialog is not a ProgressDialog.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /** The station screen's intent for the line, as the search produces it. */
    static Intent searchStation(String line) throws Exception {
        main screen = startMainAfterUpdateCheck();
        search(screen, line);
        // peek leaves the intent queued, so the following get still returns it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void searchOpensStationWithTheLinesUpStations() throws Exception {
        main screen = startMainAfterUpdateCheck();
        ProgressDialog progress = search(screen, "1");
        // The dialog stays up while the search result is pending.
        assertTrue(progress.isShowing());
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(station.class.getName(), intent.getComponent().getClassName());
        // Names and ids are parallel by index; for example, the third name matches id 1003, which
        // BusLocationTest reaches by tapping position 2.
        assertArrayEquals(new String[] { "火车站", "人民广场", "市图书馆", "体育中心", "大学城" }, intent.getStringArrayExtra("stationName"));
        assertArrayEquals(new String[] { "1001", "1002", "1003", "1004", "1005" }, intent.getStringArrayExtra("stationId"));
        assertEquals("L001", intent.getStringExtra("lineId"));
        assertEquals("全程约45分钟 票价2元", intent.getStringExtra("time"));
        // GlobalValue keeps the typed line "1", not the server's line id "L001".
        assertEquals("1", ((GlobalValue) screen.getApplication()).getLineId());
        // The dialog is dismissed once station has been started.
        assertFalse(progress.isShowing());
    }

    @Test
    public void searchWithoutResultOrNetworkShowsItsToast() throws Exception {
        main screen = startMainAfterUpdateCheck();
        // An empty line gets an answer with no result, so the no-result toast appears rather than
        // the network one.
        ProgressDialog progress = search(screen, "");
        waitFor(() -> !progress.isShowing());
        assertEquals("没有该线路的公交信息", ShadowToast.getTextOfLatestToast());

        StandIn.stop();
        try {
            // The servers are stopped before this second search, so it fails and raises the
            // network toast.
            ProgressDialog failed = search(screen, "1");
            waitFor(() -> !failed.isShowing());
            assertEquals("请检查您的网络连接！", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.start();
        }
        // Neither failed search queued an activity, so the queue is empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backKeyAsksBeforeTheAppEnds() throws Exception {
        main screen = startMainAfterUpdateCheck();
        // Only ACTION_DOWN is dispatched; that alone opens the exit question.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage());
        // The negative button only dismisses the dialog; the process is not killed.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button kills the app's own process, which ShadowProcess records for the
        // current pid.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
