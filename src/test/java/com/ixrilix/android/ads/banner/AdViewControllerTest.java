/*
 * Drives AdViewController's full-screen ad cycle against StandIn. After AdSetup.init, the
 * controller downloads image material and lists it in ixrilixFSImgs.fc as "url|||path". The test
 * waits for that entry before showing an ad. It then checks the shown callback, the tracking
 * requests in StandIn's log, and the landing page a click opens. Ending the ad fetches a GIF for
 * the new adSpaceId, and closing it sends one more track. settle between steps lets the SDK's loop
 * thread finish its step.
 */
package com.ixrilix.android.ads.banner;

import static com.PelteRex.AppTests.waitFor;
import static com.ixrilix.android.ads.banner.BannerAdTest.received;
import static com.ixrilix.android.ads.banner.BannerAdTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdSetup;
import com.ixrilix.android.ads.views.GifImageView;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    /**
     * Reads a file from the app's private storage; a missing file gives "" so that waitFor keeps
     * polling instead of throwing.
     */
    static String fileText(Context context, String name) {
        try {
            return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Lets the loop thread take the step after a request it has just sent. */
    static void settle() throws InterruptedException {
        // A fixed 300 ms of real time for the background thread, then an idle to run what it
        // posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullScreenAdIsShownTrackedAndEnded() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        AdSetup.init(context);
        // adSpaceId is static, and getUserAgent's result is the query suffix the track requests
        // must carry; gifParams is taken again after the change below.
        AdDeviceInfo.adSpaceId = "";
        String params = AdDeviceInfo.getUserAgent();
        AdViewController controller = AdViewController.getInstance();
        String jpg = "http://adserver.example/material/banner.jpg";
        // Waits until the list's first entry is the JPG with a path under AdConfig.cacheDir,
        // because showing needs the cached file.
        waitFor(() -> fileText(context, "ixrilixFSImgs.fc").startsWith(jpg + "|||" + AdConfig.cacheDir));

        AtomicInteger shown = new AtomicInteger();
        ImageView image = new ImageView(context);
        // The callback counts shows, so the test can tell the first show (1) from the second (2).
        controller.showFullScreenAdImg(image, shown::incrementAndGet);
        // One show must produce the count and the three listed requests: two tracks with e=210 and
        // e=2, and the third-party impression.
        waitFor(() -> shown.get() == 1 && received("adserver.example/track.htm?ad=fs&e=210,0,0,0&" + params)
                && received("adserver.example/track.htm?ad=fs&e=2,0,0,0&" + params) && received("ads.example/thd.htm?ad=fs&ev=imp"));
        assertNotNull(image.getDrawable());
        settle();

        controller.onClick();
        // started() takes the intent from the application's queue; the click opens the landing
        // page.
        assertEquals("http://adserver.example/landing.htm?ad=fs", started().getDataString());
        waitFor(() -> received("adserver.example/track.htm?ad=fs&e=1,0,0,0&" + params) && received("ads.example/thd.htm?ad=fs&ev=clk"));

        // The ended ad is followed by the next one, a GIF for this ad space.
        AdDeviceInfo.adSpaceId = "gif";
        String gifParams = AdDeviceInfo.getUserAgent();
        // Ending sends the e=212 track with the old parameters, then fetches and caches the GIF
        // ad.
        controller.onFullScreenAdEnded();
        waitFor(() -> received("adserver.example/track.htm?ad=fs&e=212,0,0,0&" + params)
                && fileText(context, "ixrilixFSImgs.fc").contains("http://adserver.example/material/banner.gif|||"));
        settle();
        GifImageView gif = new GifImageView(context);
        controller.showFullScreenAdImg(gif, shown::incrementAndGet);
        // The GIF ad's tracks use ad=fsgif and the parameters built for the new space.
        waitFor(() -> shown.get() == 2 && received("adserver.example/track.htm?ad=fsgif&e=210,0,0,0&" + gifParams));
        // The decoded GIF is 320 wide.
        assertEquals(320, gif.getDrawable().getIntrinsicWidth());
        settle();

        // Closing sends the e=211 track for the GIF ad.
        controller.onCloseButtonClicked();
        waitFor(() -> received("adserver.example/track.htm?ad=fsgif&e=211,0,0,0&" + gifParams));
    }
}
