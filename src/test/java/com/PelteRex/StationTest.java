package com.PelteRex;

import static com.PelteRex.AppTests.click;
import static com.PelteRex.AppTests.start;
import static com.PelteRex.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

    /** Switches to the down tab and waits until its load has ended. */
    static station openDownTab(station screen) {
        // Child 1 of the tab widget is the down tab; click also idles the looper, so the load has
        // started before the wait.
        click(screen.getTabWidget().getChildAt(1));
        waitFor(() -> !screen.progressDialog.isShowing());
        return screen;
    }

    static Object item(ListView list, int position) {
        // Rows must be Maps, or the cast fails; the first value of the iterator is the one shown.
        return ((java.util.Map<?, ?>) list.getAdapter().getItem(position)).values().iterator().next();
    }

    @Test
    public void downTabLoadsTheDownStations() throws Exception {
        station screen = start(station.class, MainTest.searchStation("1"));
        ListView up = (ListView) screen.findViewById(R.id.listViewUp);
        assertEquals(5, up.getAdapter().getCount());
        assertEquals("火车站", item(up, 0));
        // The title is the line, "路: ", and the time extra from the intent.
        assertEquals("1路: 全程约45分钟 票价2元", screen.getTitle());

        openDownTab(screen);
        ListView down = (ListView) screen.findViewById(R.id.listViewDown);
        assertEquals(5, down.getAdapter().getCount());
        assertEquals("大学城", item(down, 0));
        assertEquals("1路: 全程约50分钟 票价2元", screen.getTitle());
        // The selected tab shows aaa and the other shows bbb.
        assertEquals(screen.getDrawable(R.drawable.bbb).getConstantState(),
                screen.getTabWidget().getChildAt(0).getBackground().getConstantState());
        assertEquals(screen.getDrawable(R.drawable.aaa).getConstantState(),
                screen.getTabWidget().getChildAt(1).getBackground().getConstantState());

        // There is no wait here: going back to the up tab changes the title and backgrounds on the
        // click itself.
        click(screen.getTabWidget().getChildAt(0));
        assertEquals("1路: 全程约45分钟 票价2元", screen.getTitle());
        assertEquals(screen.getDrawable(R.drawable.aaa).getConstantState(),
                screen.getTabWidget().getChildAt(0).getBackground().getConstantState());
    }

    @Test
    public void failedDownLoadShowsTheNetworkToast() throws Exception {
        station screen = start(station.class, MainTest.searchStation("1"));
        StandIn.stop();
        try {
            openDownTab(screen);
        } finally {
            StandIn.start();
        }
        assertEquals("请检查您的网络连接！", ShadowToast.getTextOfLatestToast());
        // On failure the down list never receives an adapter.
        assertNull(((ListView) screen.findViewById(R.id.listViewDown)).getAdapter());
        assertFalse(screen.progressDialog.isShowing());
    }
}
