/*
 * Checks what the SDK does when a call can't succeed: no site id, a reply without ads, a media
 * server without range support, and a media file the server lacks. Each test starts an AdServer
 * with a named reply folder through AppcoachRun.serve and then a fresh process. The checks cover
 * what the server received, read through requests(server, prefix), the Result and Events listeners
 * handed to the SDK, and the video cache directory on disk. Waiting is done with until, which the
 * tests give a condition and a limit in milliseconds.
 */
package com.jalvaren.sdk;

import static com.jalvaren.sdk.AppcoachRun.SITE_ID;
import static standin.Wait.until;
import static com.jalvaren.sdk.AppcoachRun.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jalvaren.sdk.logic.download.DownloadManager;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.view.VideoOfferWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import standin.AdServer;

/** The SDK's answers when the site id, the ads, a media file or the media server's ranges are missing. */
@RunWith(RobolectricTestRunner.class)
public class AppcoachErrorPathTest {

    @Test
    public void withoutASiteIdNothingIsRequested() {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachRun.Result video = new AppcoachRun.Result();
        AppcoachRun.Result image = new AppcoachRun.Result();

        // setAppSiteId is never called here, yet the cache, video and image calls are all made, so
        // any request they sent would show up below.
        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1});
        AppcoachSDK.getInstance(app).loadVideoAd(1, 1, video);
        AppcoachSDK.getInstance(app).loadImageAd(11, 640, 100, image);

        // The condition never holds, so until runs its whole 500 ms and gives background threads
        // time to send anything before the checks.
        until(() -> false, 500);
        // Not one path under the ad request prefix may have reached the server, and neither
        // listener may have finished.
        assertEquals(Arrays.asList(), requests(server, "/v1/m/"));
        assertFalse(video.done() || image.done());
    }

    @Test
    public void aReplyWithoutAdsReachesOnFailure() {
        AppcoachRun.serve("noads");
        Application app = AppcoachRun.freshProcess();
        // With the site id set, the request does go out, and the "noads" reply decides the outcome
        // for both the image load and the wall.
        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachRun.Result image = new AppcoachRun.Result();
        AppcoachRun.Events wallEvents = new AppcoachRun.Events();

        AppcoachSDK.getInstance(app).loadImageAd(11, 640, 100, image);
        ActivityController<VideoOfferWallActivity> controller = Robolectric.buildActivity(VideoOfferWallActivity.class,
                new Intent(app, VideoOfferWallActivity.class).putExtra("slotId", 1));
        // The listener is registered before setup() runs the activity's lifecycle, so it is
        // already in place when the wall starts its own load.
        ReflectionHelpers.callInstanceMethod(controller.get(), "registerOnAppcoachAdListener",
                ReflectionHelpers.ClassParameter.from(OnAppcoachAdListener.class, wallEvents));
        VideoOfferWallActivity wall = controller.setup().get();

        assertTrue(until(() -> image.done() && !wallEvents.names.isEmpty(), 5000));
        // The image listener gets failure code -2, and the wall's listener records the same code
        // as its only event.
        assertEquals(Integer.valueOf(-2), image.failure);
        assertEquals(Arrays.asList("failure -2"), wallEvents.names);
        View empty = ReflectionHelpers.getField(wall, "mEmptyLayout");
        // With no ads, the wall shows its empty layout.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aMediaServerWithoutRangesLeavesNoCachedFile() {
        AdServer server = AppcoachRun.serve("noranges");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);

        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1});

        // The test waits until the "noranges" server has seen /plain.mp4 seven times before it
        // looks at the cache.
        assertTrue(until(() -> requests(server, "/plain.mp4").size() == 7, 5000));
        File cache = new File(Constants.FileCacheContants.getVideoCacheDirPath());
        // The directory listing is the failure message, so any leftover file names appear if the
        // cache doesn't empty within 3000 ms.
        assertTrue(Arrays.toString(cache.list()), until(() -> cache.list().length == 0, 3000));
        assertFalse(AppcoachSDK.getInstance(app).hasCacheVideo(1));
    }

    @Test
    public void aVideoTheMediaServerLacksIsAskedForAgainOnTheNextTry() {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        String url = "https://media.adnetwork.example/gone.mp4";
        // The cache path is derived from the URL by FileUtils, the same way the SDK names its
        // video files.
        String path = FileUtils.getVideoFileCachePath(app, url);

        // download is called again each time until evaluates the condition. Two or more requests
        // for /gone.mp4 show that a failed download doesn't stop the same URL from being asked for
        // again.
        assertTrue(until(() -> {
            DownloadManager.getInstance(app).download(url, path, 1);
            return requests(server, "/gone.mp4").size() >= 2;
        }, 5000));
    }
}
