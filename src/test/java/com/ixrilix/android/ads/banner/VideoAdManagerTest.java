/*
 * Runs the video ad flow under Robolectric against the local HTTP server. It initialises the ad
 * SDK and waits until the one 2048-byte video has been downloaded and listed in ixrilixVideos.fc.
 * It then drives display, end, click, close and play failure in turn, polling the server's
 * recorded requests after each step for the expected track and thd URLs. Each end, close and
 * failure must add exactly one new ad request. The last step runs a download of an absent file
 * directly and checks that it stays unlisted.
 */
package com.ixrilix.android.ads.banner;

import static com.PelteRex.AppTests.waitFor;
import static com.ixrilix.android.ads.banner.AdViewControllerTest.fileText;
import static com.ixrilix.android.ads.banner.AdViewControllerTest.settle;
import static com.ixrilix.android.ads.banner.BannerAdTest.count;
import static com.ixrilix.android.ads.banner.BannerAdTest.received;
import static com.ixrilix.android.ads.banner.BannerAdTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.AdSetup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    /**
     * True when any request recorded so far starts with the prefix. The track URLs end in a tm=
     * value the test cannot know, so only the part before it is matched.
     */
    static boolean tracked(String track) {
        return StandIn.requests().stream().anyMatch(request -> request.startsWith(track));
    }

    @Test
    public void videoIsDownloadedOnceAndItsTrackChainsRun() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        AdSetup.init(context);
        AdDeviceInfo.adSpaceId = "";
        String params = AdDeviceInfo.getVideoParams();
        String request = "ads.example/a.htm?" + params;
        String video = "http://ads.example/material/video.mp4";
        VideoAdManager manager = VideoAdManager.getInstance();
        // The cache row starts with the video URL, "|||" and the video directory, so this wait
        // ends only once the download has been recorded; exactly one file is expected after that.
        waitFor(() -> fileText(context, "ixrilixVideos.fc").startsWith(video + "|||" + AdConfig.videoDir));
        File[] downloaded = new File(AdConfig.videoDir).listFiles();
        assertEquals(1, downloaded.length);
        assertEquals(2048, downloaded[0].length());

        manager.onAdDisplayed();
        waitFor(() -> tracked("ads.example/track.htm?ad=video&e=207,0,0,0&" + params + "&tm=")
                && received("ads.example/thd.htm?ad=video&ev=started"));
        settle();

        // The end asks for the next ad: the same video, which is not downloaded again.
        long requests = count(request);
        manager.onVideoEnded();
        waitFor(() -> tracked("ads.example/track.htm?ad=video&e=208,0,0,0&" + params + "&tm=")
                && received("ads.example/thd.htm?ad=video&ev=ended") && count(request) == requests + 1);
        settle();
        assertEquals(1, new File(AdConfig.videoDir).listFiles().length);

        manager.onClick();
        assertEquals("http://ads.example/landing.htm?ad=video", started().getDataString());
        waitFor(() -> received("ads.example/thd.htm?ad=video&ev=clk"));
        settle();

        manager.onClosedVideo();
        waitFor(() -> received("ads.example/track.htm?ad=video&e=209,0,0,0&" + params)
                && received("ads.example/thd.htm?ad=video&ev=close") && count(request) == requests + 2);
        settle();

        manager.onFailedToPlayVideo();
        waitFor(() -> count(request) == requests + 3);

        // A video the server does not have is not listed as downloaded.
        new VideoDownloadThread(manager, "http://ads.example/material/missing.mp4").run();
        settle();
        assertFalse(fileText(context, "ixrilixVideos.fc").contains("missing.mp4"));
    }
}
