/*
 * Tests the buslocation arrival screen as it is reached from station's up and down lists.
 * tapStation clicks a list row, takes the intent that station queued, builds buslocation from it
 * and waits for its progress dialog to close; entries then reads the arrival rows. The tests check
 * three things: the station id and direction that the tap stores in GlobalValue, the arrival texts
 * that StandIn serves, and the refresh button. The refresh button swaps its background when
 * pressed, then finishes the screen and starts a new one. When StandIn is stopped, the screen
 * shows the network toast.
 */
package com.PelteRex;

import static com.PelteRex.AppTests.start;
import static com.PelteRex.AppTests.touch;
import static com.PelteRex.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BusLocationTest {

    /** Taps the list's station and returns the arrival screen it opens, once loaded. */
    static buslocation tapStation(station screen, ListView list, int position) {
        // The row view comes from the adapter itself, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Taking the intent removes it from the queue, so a later tap reads only its own intent.
        Intent intent = shadowOf((android.app.Activity) screen).getNextStartedActivity();
        buslocation arrivals = start(buslocation.class, intent);
        // The load ends off the main thread, so the test waits until the screen's progressDialog
        // field reports it is hidden.
        waitFor(() -> !arrivals.progressDialog.isShowing());
        return arrivals;
    }

    static String[] entries(buslocation arrivals) {
        ListView list = (ListView) arrivals.findViewById(R.id.locationDetails);
        // The array is sized by the adapter count, so an empty list gives an empty array.
        String[] entries = new String[list.getAdapter().getCount()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = (String) StationTest.item(list, i);
        return entries;
    }

    @Test
    public void stationsOfEitherDirectionShowTheirArrivals() throws Exception {
        station screen = start(station.class, MainTest.searchStation("1"));
        GlobalValue global = (GlobalValue) screen.getApplication();

        // Position 2 of the up list is the third up station, whose id is 1003 among 1001..1005.
        buslocation up = tapStation(screen, (ListView) screen.findViewById(R.id.listViewUp), 2);
        assertEquals("1003", global.getStationId());
        // The up list stores direction "1"; the down list below stores "2".
        assertEquals("1", global.getUpOrDown());
        assertEquals("[车辆已到站, 车辆距本站2站]", java.util.Arrays.toString(entries(up)));

        StationTest.openDownTab(screen);
        // Position 3 of the down list gives station id 1102 in this data.
        buslocation down = tapStation(screen, (ListView) screen.findViewById(R.id.listViewDown), 3);
        assertEquals("1102", global.getStationId());
        assertEquals("2", global.getUpOrDown());
        assertEquals("[车辆距本站2站]", java.util.Arrays.toString(entries(down)));

        Button refresh = (Button) down.findViewById(R.id.btnReflesh);
        // Compares ConstantState because getDrawable builds a new Drawable each time; press shows
        // refresh_press and release restores refresh_normal.
        touch(refresh, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(down.getDrawable(R.drawable.refresh_press).getConstantState(), refresh.getBackground().getConstantState());
        touch(refresh, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(down.getDrawable(R.drawable.refresh_normal).getConstantState(), refresh.getBackground().getConstantState());
        // Refresh finishes this screen and starts a new buslocation, which the next line checks.
        waitFor(() -> down.isFinishing());
        assertEquals(buslocation.class.getName(), shadowOf(down).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsTheNetworkToast() throws Exception {
        // With StandIn stopped the load fails; finally restarts it even if the wait times out, so
        // later tests find it running.
        StandIn.stop();
        try {
            // Built with no intent at all, so the screen loads from whatever GlobalValue already
            // holds.
            buslocation arrivals = Robolectric.buildActivity(buslocation.class).setup().get();
            waitFor(() -> !arrivals.progressDialog.isShowing());
        } finally {
            StandIn.start();
        }
        assertEquals("请检查您的网络连接！", ShadowToast.getTextOfLatestToast());
    }
}
