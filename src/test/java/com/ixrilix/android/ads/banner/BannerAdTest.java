/*
 * Tests BannerAd and AdView against StandIn. received and count search StandIn's request log, and
 * started takes the application's next intent. tap sends a press and a release at one point, and
 * content returns the child that holds an AdView's material. showAds makes a plain activity with
 * AdViews of the given spaces, each 320 wide, in a vertical layout. It waits until each one shows
 * material and has a size. The tests cover the banner in main, parseResponse for each ad space,
 * button hits in a scaled image, the cache list file and retries after an unknown model.
 */
package com.ixrilix.android.ads.banner;

import static com.PelteRex.AppTests.touch;
import static com.PelteRex.AppTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.PelteRex.AppTests;
import com.PelteRex.R;
import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.AdSetup;
import com.ixrilix.android.ads.HttpClient2;
import com.ixrilix.android.ads.views.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * Matches the exact request string as StandIn logs it: host, path and query with no scheme.
     */
    static boolean received(String request) {
        return StandIn.requests().contains(request);
    }

    static long count(String request) {
        // Counts duplicates too, which the refresh test needs to see a request repeated.
        return StandIn.requests().stream().filter(request::equals).count();
    }

    /** The browser, SMS or dial intent that the ad started last. */
    static Intent started() {
        // The intents are taken from the application's shadow because the AdViews are made with
        // the application context.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the ad view at x, y. */
    static void tap(AdView view, float x, float y) {
        // dispatchTouchEvent runs the handler synchronously; the looper is not idled.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static ViewGroup content(AdView view) {
        return (ViewGroup) view.getChildAt(0);
    }

    /** An activity set up by the SDK setup, whose layout holds AdViews of the given spaces and sizes. */
    static AdView[] showAds(String[] spaces, int[] heights) throws Exception {
        StandIn.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdSetup.init(host);
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        AdView[] views = new AdView[spaces.length];
        for (int i = 0; i < spaces.length; i++) {
            // The view gets the application context, not the activity, which is why started()
            // reads the application's queue.
            views[i] = new AdView(host.getApplicationContext(), spaces[i]);
            // A fixed 320 width and the given height set the box the material is scaled into.
            layout.addView(views[i], new LinearLayout.LayoutParams(320, heights[i]));
        }
        host.setContentView(layout);
        for (AdView view : views)
            waitFor(() -> content(view).getChildCount() > 0 && view.getHeight() > 0);
        return views;
    }

    @Test
    public void bannerInMainShowsTheServedAdAndSendsItsTracks() throws Exception {
        // The AdView is the first child of main's adViewLayout.
        AdView view = (AdView) ((ViewGroup) AppTests.startMain().findViewById(R.id.adViewLayout)).getChildAt(0);
        // An impression sends the e=2 track and both third-party impression URLs.
        waitFor(() -> received("adserver.example/track.htm?ad=jpg&e=2,0,0,0&" + AdDeviceInfo.getDeviceParams())
                && received("ads.example/thd.htm?ad=jpg&ev=imp1") && received("ads.example/thd.htm?ad=jpg&ev=imp2"));
        waitFor(() -> content(view).getChildCount() > 0 && view.getWidth() > 0);
        ImageView image = (ImageView) content(view).getChildAt(0);
        // The served image is 320 wide.
        assertEquals(320, image.getDrawable().getIntrinsicWidth());

        // The two taps hit different parts of the same banner: x 100 opens the landing page with
        // track e=1, while x 300 opens the download page with e=200.
        tap(view, 100, 25);
        Intent click = started();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("http://adserver.example/landing.htm?ad=jpg", click.getDataString());
        waitFor(() -> received("adserver.example/track.htm?ad=jpg&e=1,0,0,0&" + AdDeviceInfo.getDeviceParams())
                && received("ads.example/thd.htm?ad=jpg&ev=clk"));
        // Lets the loop thread finish the first click's step before the second tap.
        AdViewControllerTest.settle();

        tap(view, 300, 25);
        assertEquals("http://adserver.example/download.htm?ad=jpg", started().getDataString());
        waitFor(() -> received("adserver.example/track.htm?ad=jpg&e=200,0,0,0&" + AdDeviceInfo.getDeviceParams())
                && received("ads.example/thd.htm?ad=jpg&ev=btn"));
    }

    @Test
    public void parseResponseReadsEachModel() throws Exception {
        StandIn.start();
        BannerAd ad = new BannerAd(RuntimeEnvironment.getApplication());
        // The arrays are parallel by index: each space gives its model and material URL, and text
        // and unknown give an empty imgUrl.
        String[] spaces = { "YOUR_AD_SPACE_ID", "text", "png", "gif", "html5", "unknown" };
        AdModel[] models = { AdModel.EAdJPG, AdModel.EAdTXT, AdModel.EAdPNG, AdModel.EAdGIF, AdModel.EAdHTML5, AdModel.EAdNONE };
        String[] material = { "http://adserver.example/material/banner.jpg", "", "http://adserver.example/material/banner.png",
                "http://adserver.example/material/banner.gif", "http://adserver.example/material/ad.htm", "" };
        for (int i = 0; i < spaces.length; i++) {
            ad.parseResponse(HttpClient2.post("http://adserver.example/a.htm", "type=banner&sid=" + spaces[i]));
            // The space is used as the assertion message, so a failure names the response that
            // broke.
            assertEquals(spaces[i], models[i], ad.adModel);
            assertEquals(spaces[i], material[i], ad.imgUrl.toString());
        }
        // These values come from the last response parsed, the one for "unknown": refreshInterval
        // "1" and an empty actionType.
        assertEquals("1", ad.refreshInterval.toString());
        assertEquals("", ad.actionType.toString());

        ad.parseResponse(HttpClient2.post("http://adserver.example/a.htm", "type=banner&sid=text"));
        assertEquals("乘公交，看广告", ad.textContent.toString());
        // A null response leaves every field as the previous response set it.
        ad.parseResponse(null);
        assertEquals("the last response kept", "乘公交，看广告", ad.textContent.toString());

        ad.parseResponse(HttpClient2.post("http://adserver.example/a.htm", "type=banner&sid=YOUR_AD_SPACE_ID"));
        assertEquals("down", ad.actionType.toString());
        assertEquals("75", ad.btnLeft.toString());
        // The two third-party impression URLs are joined by one space.
        assertEquals("http://ads.example/thd.htm?ad=jpg&ev=imp1 http://ads.example/thd.htm?ad=jpg&ev=imp2", ad.thdImpUrl.toString());
    }

    @Test
    public void actionButtonIsFoundInTheFittedImage() throws Exception {
        // The 320x50 images fill a 320x100 view as a band at 25..75, and a 320x20 view as a column
        // at 96..224; each ad's button is the left half of its image.
        AdView[] views = showAds(new String[] { "png", "gif" }, new int[] { 100, 20 });

        // y 10 is above the 25..75 band, so the tap misses the image's button and opens the
        // landing page.
        tap(views[0], 100, 10);
        assertEquals("http://adserver.example/landing.htm?ad=png", started().getDataString());
        // (100, 50) lies inside the button, so the tap sends the SMS action.
        tap(views[0], 100, 50);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("AD", sms.getStringExtra("sms_body"));

        // x 50 is left of the column starting at 96, so the tap opens the landing page.
        tap(views[1], 50, 10);
        assertEquals("http://adserver.example/landing.htm?ad=gif", started().getDataString());
        // x 120 lies within the button at 96..160, so the tap opens the dialler.
        tap(views[1], 120, 10);
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
    }

    @Test
    public void cachedImageListIsWrittenAndReadBack() throws Exception {
        showAds(new String[] { "YOUR_AD_SPACE_ID" }, new int[] { 50 });
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://adserver.example/material/banner.jpg";
        File[] cached = new File(AdConfig.imgCachePath).listFiles();
        // Exactly one file, the single downloaded banner, is in the cache directory.
        assertEquals(1, cached.length);
        // Each list line is "url|||absolute path" ending in a newline.
        assertEquals(url + "|||" + cached[0].getAbsolutePath() + "\n",
                new String(Files.readAllBytes(context.getFileStreamPath("ixrilixBNImgs.fc").toPath()), "UTF-8"));

        // An hour-old copy is read back instead of a download; a copy older than a week is deleted.
        String hourAgo = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() - 3600000));
        // The age is carried by the name's yyyyMMddHHmmss prefix: kept is dated an hour back,
        // while expired has a timestamp many years old.
        File kept = new File(AdConfig.imgCachePath, hourAgo + "bnImg.tmp");
        File expired = new File(AdConfig.imgCachePath, "20000101000000bnImg.tmp");
        assertTrue(cached[0].renameTo(kept));
        Files.copy(kept.toPath(), expired.toPath());
        try (FileOutputStream list = context.openFileOutput("ixrilixBNImgs.fc", Context.MODE_PRIVATE)) {
            // The list is rewritten so that it names both the kept copy and the expired one.
            list.write((url + "|||" + kept + "\nhttp://adserver.example/old.jpg|||" + expired + "\n").getBytes("UTF-8"));
        }
        showAds(new String[] { "YOUR_AD_SPACE_ID" }, new int[] { 50 });
        // After the second load only kept remains: the expired file is gone and no new copy was
        // downloaded.
        assertArrayEquals(new File[] { kept }, new File(AdConfig.imgCachePath).listFiles());
    }

    @Test
    public void unknownModelEndsInTheErrorPathAndALaterRefresh() throws Exception {
        // minRefreshTime is static; lowering it to 1 lets a refresh come soon, and finally
        // restores 20 for the tests that follow.
        AdDeviceInfo.minRefreshTime = 1;
        try {
            StandIn.start();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            AdSetup.init(host);
            AdView view = new AdView(host.getApplicationContext(), "unknown");
            host.setContentView(view);
            // The ad request's query is the device parameters.
            String request = "adserver.example/a.htm?" + AdDeviceInfo.getDeviceParams();
            long before = count(request);
            // Two more requests than before: the first load and at least one refresh after the
            // unknown model.
            waitFor(() -> count(request) >= before + 2);
            // The unknown model leaves the view's content empty.
            assertFalse(content(view).getChildCount() > 0);
        } finally {
            AdDeviceInfo.minRefreshTime = 20;
        }
    }
}
