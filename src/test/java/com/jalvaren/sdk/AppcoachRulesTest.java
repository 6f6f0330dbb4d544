/*
 * Tests the rules the SDK's jobs depend on. These include how VideoParser reads VAST replies
 * (errors, extensions, icons, times, numbers, failure replies) and which image-ad JSON
 * ImageAdParser accepts. They also cover the day-long disk cache of a slot's video data, eviction
 * of the least recently used file when storage runs low, offer records that stay on disk until
 * uploaded, ImageCache sampling and a download of a tiny file. The parser tests are plain calls on
 * strings. The rest run against the "ads" server in a fresh process and wait with until.
 */
package com.jalvaren.sdk;

import static com.jalvaren.sdk.AppcoachRun.SITE_ID;
import static standin.Wait.until;
import static com.jalvaren.sdk.AppcoachRun.requests;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jalvaren.sdk.logic.OfferQualityManager;
import com.jalvaren.sdk.logic.download.DownloadManager;
import com.jalvaren.sdk.logic.parser.ImageAdParser;
import com.jalvaren.sdk.logic.parser.VideoParser;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.model.video.LineIconInfo;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.ImageCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import standin.AdServer;

/** The parser and cache rules the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppcoachRulesTest {

    /**
     * A minimal InLine ad with one mp4 media file, appended to other bodies as a playable ad.
     */
    private static final String AD = "<Ad id=\"a\"><InLine><AdTitle>T</AdTitle>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">https://m/a.mp4</MediaFile></InLine></Ad>";

    /**
     * Wraps a body in a VAST 3.0 root, so each test writes only its ads.
     */
    private static VideoAds vast(String body) {
        return new VideoParser().parserXMLPULL("<VAST version=\"3.0\">" + body + "</VAST>");
    }

    @Test
    public void vastWithoutAPlayableAdIsAnError() {
        // A root other than VAST is an error with the message "No vast!".
        VideoAds notVast = new VideoParser().parserXMLPULL("<VMAP><Ad/></VMAP>");
        assertTrue(notVast.isAdError());
        assertEquals("No vast!", notVast.getAdErrorMessage());

        // A reply-level Error before the ad makes the whole reply an error with no ads, even
        // though a playable ad follows.
        VideoAds noAd = vast("<Error>https://t/e</Error>" + AD);
        assertTrue(noAd.isAdError());
        assertEquals(0, noAd.getVideoAd().size());

        // A wrapper alone is an error; a wrapper followed by an InLine ad is not, and the list
        // keeps both ads, with the InLine one at index 1.
        VideoAds wrapperOnly = vast("<Ad id=\"w\"><Wrapper><VASTAdTagURI>https://w</VASTAdTagURI></Wrapper></Ad>");
        assertTrue(wrapperOnly.isAdError());
        VideoAds wrapperThenInLine = vast("<Ad id=\"w\"><Wrapper/></Ad>" + AD);
        assertFalse(wrapperThenInLine.isAdError());
        assertEquals("https://m/a.mp4", wrapperThenInLine.getVideoAd().get(1).getVideoUrl());
    }

    @Test
    public void extensionValuesCountOnlyInsideExtensions() {
        // Inside Extension, the values are read, and "TRUE" in capitals still counts as true.
        VideoAd inside = vast("<Ad id=\"a\"><InLine><Extensions><Extension><AppScore>4.5</AppScore>"
                + "<EndCard>TRUE</EndCard><TransactionId>t-1</TransactionId></Extension></Extensions></InLine></Ad>")
                .getVideoAd().get(0);
        assertEquals(4.5f, inside.getAppScore(), 0f);
        assertTrue(inside.isEndCard());
        assertEquals("t-1", inside.getTransactionId());

        // The same tags directly under InLine, and an EndCard directly under Extensions, are not
        // read, so the defaults 0, false and null remain.
        VideoAd outside = vast("<Ad id=\"a\"><InLine><AppScore>4</AppScore><EndCard>true</EndCard>"
                + "<TransactionId>t-2</TransactionId><Extensions><EndCard>yes</EndCard></Extensions></InLine></Ad>")
                .getVideoAd().get(0);
        assertEquals(0f, outside.getAppScore(), 0f);
        assertFalse(outside.isEndCard());
        assertNull(outside.getTransactionId());
    }

    @Test
    public void iconsAttachAtTheirEndAndTimesBecomeMilliseconds() {
        // A StaticResource outside any Icon is not taken as an icon, so only the endcard icon is
        // attached.
        VideoAd ad = vast("<Ad id=\"a\"><InLine><StaticResource>https://stray</StaticResource><Creatives><Creative>"
                + "<Linear skipoffset=\"00:00:05\"><Duration>00:00:15.500</Duration><Icons>"
                + "<Icon program=\"endcard\" offset=\"complete\" width=\"64\"><StaticResource creativeType=\"image/png\">"
                + "https://m/end.png</StaticResource><IconClicks><IconClickThrough>https://land</IconClickThrough>"
                + "<IconClickTracking id=\"c\">https://t/click</IconClickTracking></IconClicks>"
                + "<IconViewTracking>https://t/view</IconViewTracking></Icon></Icons></Linear></Creative>"
                + "<Creative><Linear skipoffset=\"25%\"/></Creative></Creatives></InLine></Ad>").getVideoAd().get(0);

        assertEquals(1, ad.getLineIcon().size());
        LineIconInfo icon = ad.getLineIcon().get(0);
        assertEquals("https://m/end.png", icon.getResourceUrl());
        assertEquals("complete", icon.getOffset());
        assertEquals("https://land", icon.getClickThroughUrl());
        assertEquals("https://t/view", icon.getIconVieweTracking());
        // 00:00:15.500 becomes 15 × 1000 + 500 = 15500 ms.
        assertEquals(15500, ad.getDuration());
        // The later Linear's skipoffset of 25% is the value kept, read as 25.
        assertEquals(25, ad.getSkipOffset());
    }

    @Test
    public void aNumberOutsideTheIntRangeOrABareSignReadsAsZero() {
        // A width of 12800000000 is beyond the int range and a sequence of a bare "+" has no
        // digits, so both read as 0, while height 360 parses normally.
        VideoAd ad = vast("<Ad id=\"a\" sequence=\"+\"><InLine><MediaFile type=\"video/mp4\" width=\"12800000000\" "
                + "height=\"360\">https://m/a.mp4</MediaFile></InLine></Ad>").getVideoAd().get(0);
        assertEquals(0, ad.getAdSequence());
        assertEquals(0, ad.getVideoWidth());
        assertEquals(360, ad.getVideoHeight());
    }

    @Test
    public void aFailureRepliesServerTimeBecomesAnExpiryTwoDaysOn() {
        // The expiry is the server time plus two days, written without dashes or colons; with no
        // ServerTime the result is null.
        assertEquals("20240301T231005Z", new VideoParser().parserFailureXML(
                "<Error><Code>401</Code><ServerTime>2024-02-28T23:10:05Z</ServerTime></Error>"));
        assertNull(new VideoParser().parserFailureXML("<Error><Code>401</Code></Error>"));
    }

    @Test
    public void imageAdJsonNeedsEveryRequiredFieldOfEveryAd() {
        // The ad holds every required field except tracking_url, and its object is left open so
        // each case can close it with or without that field.
        String ad = "{\"tid\":\"t\",\"width\":1,\"height\":2,\"slotid\":3,\"pkgName\":\"p\",\"price\":0.5,\"name\":\"n\","
                + "\"platform\":\"android\",\"click_url\":\"https://c\",\"image_url\":\"https://i\"";
        ImageAds ads = ImageAdParser.parserImageAdFromJson(
                "{\"ads\":{\"id\":\"r\",\"ad\":[" + ad + ",\"tracking_url\":\"https://t\"}]}}");
        ImageAd only = ads.getImageAdList().get(0);
        // Optional fields fall back: actionType is 0 and iconUrl is null when they are absent.
        assertEquals(0.5f, only.price, 0f);
        assertEquals(0, only.actionType);
        assertNull(only.iconUrl);

        // The second ad lacks tracking_url, and one incomplete ad makes the whole parse null.
        assertNull(ImageAdParser.parserImageAdFromJson("{\"ads\":{\"id\":\"r\",\"ad\":[" + ad
                + ",\"tracking_url\":\"https://t\"}," + ad + "}]}}"));
        // A reply without an ad array is null, but an empty array gives zero ads.
        assertNull(ImageAdParser.parserImageAdFromJson("{\"ads\":{\"id\":\"r\"}}"));
        assertEquals(0, ImageAdParser.parserImageAdFromJson("{\"ads\":{\"id\":\"r\",\"ad\":[]}}").getAdCount());
    }

    @Test
    public void aRestartWithinADayTakesTheSlotFromDiskAndADayOldOneIsFetchedAgain() throws Exception {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1});
        assertTrue(until(() -> AppcoachSDK.getInstance(app).hasCacheVideo(1), 10000));
        File data = new File(FileUtils.getVideoAdDataCachePath(app, 1));
        // The first run must both cache the video and write the slot's data file, which the later
        // runs reuse.
        assertTrue(until(data::isFile, 2000));

        // Clearing the server's record lets the later counts cover only the restarts.
        server.clearReceived();
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1}, new AppcoachRun.Result());
        assertTrue(until(() -> AppcoachSDK.getInstance(app).hasCacheVideo(1), 5000));
        // A restart within a day reports the cached video without a single video request.
        assertEquals(0, requests(server, "/v1/m/video").size());

        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        // Backdating the data file by 25 × 3600 × 1000 = 90,000,000 ms makes it more than a day
        // old, so the next run fetches the slot again.
        assertTrue(data.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        AppcoachRun.Result refetched = new AppcoachRun.Result();
        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1}, refetched);
        assertTrue(until(() -> requests(server, "/v1/m/video").size() == 1, 5000));
        assertTrue(until(() -> refetched.response != null, 5000));
    }

    @Test
    public void withLowStorageANewDownloadFirstDropsTheLeastRecentlyUsedFile() throws Exception {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        // The external storage is registered with 1000 of 25600 blocks free and available, the
        // low-storage case.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 1000, 1000);
        File dir = new File(Constants.FileCacheContants.getVideoCacheDirPath());
        for (File left : dir.listFiles()) { // what an earlier test's threads may have left
            assertTrue(left.delete());
        }
        File oldest = new File(dir, "a.mp4");
        File older = new File(dir, "b.mp4");
        assertTrue(oldest.createNewFile() && older.createNewFile());
        // a.mp4 is three days old and b.mp4 one day old, so a.mp4 is the least recently used.
        assertTrue(oldest.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        assertTrue(older.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L));

        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1});

        assertTrue(until(() -> AppcoachSDK.getInstance(app).hasCacheVideo(1), 10000));
        // Only the oldest file is dropped to make room; the newer one stays.
        assertFalse(oldest.exists());
        assertTrue(older.exists());
    }

    @Test
    public void anOfferRecordIsKeptUntilItsUploadSucceeds() throws Exception {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        // The last upload time is set 25 hours back, which the test relies on to have
        // uploadOfferQualityLog send now.
        app.getSharedPreferences("offerupload", Context.MODE_PRIVATE).edit()
                .putLong("uploadlasttime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        OfferQualityManager offers = OfferQualityManager.getInstance(app);
        // offer.c in the offer cache directory holds the pending record; it must be gone once the
        // upload succeeds.
        File kept = new File(Constants.FileCacheContants.getOfferQualityCacheDirPath(), "offer.c");

        OfferQualityManager.buildSingleOfferJsonData(new JSONObject().put("tid", "t-1"));
        offers.uploadOfferQualityLog();

        assertTrue(until(() -> !requests(server, "/sdk/ad/redirect").isEmpty() && !kept.exists(), 5000));
        List<String> bodies = server.received().stream().filter(r -> r.uri.equals("/sdk/ad/redirect"))
                .map(r -> r.body).collect(Collectors.toList());
        // The upload body is the record wrapped in a "redirect" array.
        assertEquals(List.of("{\"redirect\":[{\"tid\":\"t-1\"}]}"), bodies);
    }

    @Test
    public void anImageAskedForAtAWidthAloneIsSampledToThatWidth() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        Bitmap[] got = new Bitmap[1];

        // With width 32 and height 0, the image is sampled by width alone and comes back 32 px
        // wide.
        ImageCache.getInstance(app).getImage("https://media.adnetwork.example/end.png", 32, 0,
                new ImageCache.ILoadImageFinishListener() {
                    @Override public void onLoadImageFinish(String url, Bitmap bmp) { got[0] = bmp; }
                    @Override public void onLoadImageFail(String url) { }
                });

        assertTrue(until(() -> got[0] != null, 5000));
        assertEquals(32, got[0].getWidth());
    }

    @Test
    public void aFileOfAtMostSixBytesIsFetchedInOneRange() throws Exception {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        String url = "https://media.adnetwork.example/tiny.mp4";
        File saved = new File(FileUtils.getVideoFileCachePath(app, url));

        DownloadManager.getInstance(app).download(url, saved.getAbsolutePath(), 1);

        assertTrue(until(saved::isFile, 5000));
        // The saved file holds exactly the five bytes the server sends for tiny.mp4.
        assertArrayEquals("abcde".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(saved.toPath()));
        // The server must see exactly two requests for the file, no more.
        assertEquals(2, requests(server, "/tiny.mp4").size());
    }
}
