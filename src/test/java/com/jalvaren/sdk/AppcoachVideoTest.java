package com.jalvaren.sdk;

import static com.jalvaren.sdk.AppcoachRun.SITE_ID;
import static com.jalvaren.sdk.AppcoachRun.all;
import static standin.Wait.until;
import static com.jalvaren.sdk.AppcoachRun.requests;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.mopub.VideoEventListener;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.AdDetailsActivity;
import com.jalvaren.sdk.view.AbsAdView;
import com.jalvaren.sdk.view.ImageAdCardView;
import com.jalvaren.sdk.view.JalvarenV4VCAd;
import com.jalvaren.sdk.view.OnPasterVideoAdListener;
import com.jalvaren.sdk.view.VideoCombinationView;
import com.jalvaren.sdk.view.VideoOfferWallActivity;
import com.jalvaren.sdk.view.VideoPasterView;
import com.jalvaren.sdk.view.VideoPlayerActivity;
import com.jalvaren.sdk.view.VideoPlayerLayout;
import com.jalvaren.sdk.view.VideoTablePlaqueView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import standin.AdServer;

/** The SDK's video jobs, each run the way an app runs it, against the stand-in's "ads" folder. */
@RunWith(RobolectricTestRunner.class)
public class AppcoachVideoTest {

    private static final String VIDEO_URL = "https://media.adnetwork.example/cubecat.mp4";

    /** The SDK side of InitAppCache: its calls, then the full-screen player it starts. */
    @Test
    public void cachesTheSlotsVideoThenPlaysItWithStartAndEndCards() throws Exception {
        AdServer server = AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        List<ShadowMediaPlayer> players = players();

        // Must come after freshProcess, which sets mSiteId back to null.
        AppcoachSDK.setAppSiteId(SITE_ID);
        // Asks for slot 1 to be cached; hasCacheVideo(1) is then polled for up to 10 s while the
        // download runs.
        AppcoachSDK.getInstance(app).setCacheVideoModel(new int[] {1});

        assertTrue(until(() -> AppcoachSDK.getInstance(app).hasCacheVideo(1), 10000));
        File cached = new File(FileUtils.getVideoFileCachePath(app, VIDEO_URL));
        assertArrayEquals(Files.readAllBytes(new File(server.dataDir(), "appcoach/media/cubecat.mp4").toPath()),
                Files.readAllBytes(cached.toPath()));

        AppcoachRun.Events events = new AppcoachRun.Events();
        // Registered after freshProcess, which nulls this static listener; registering earlier
        // would lose it.
        VideoPlayerActivity.registerOnAppcoachAdListener(events);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("auto_jump", false)
                .putExtra("slotId", 1).putExtra("show_type", 10).putExtra("rewarded", true)
                .putExtra("strat_card_visibility", false);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Index 0 is expected to show its picture before playback and index 1 only after the video
        // completes.
        List<ImageAdCardView> cards = all(content, ImageAdCardView.class);
        assertTrue(until(() -> showsPicture(cards.get(0)), 5000));

        // Without this the player has no surface and never starts, so "completed" would never
        // arrive.
        AppcoachRun.createSurfaces(content);
        // freshProcess gives every video a 3000 ms duration, so completion needs the 10 s wait.
        assertTrue(until(() -> events.has("completed"), 10000));
        // The player must read the cached file, not the remote VIDEO_URL.
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), players.get(0).getDataSource());
        assertTrue(until(() -> showsPicture(cards.get(1)), 5000));
        // containsAll ignores order and repeats of the tracking calls for ad "v1".
        assertTrue(until(() -> tracked(server, "v1").containsAll(
                Arrays.asList("impression", "start", "complete", "startcard-view", "endcard-view")), 5000));

        // Relies on the layout: the close button is the second child of the content's first child.
        View close = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Unlike the tracking check, this demands exact order and no repeated callbacks.
        assertEquals(Arrays.asList("loaded", "appeared", "completed", "close"), events.names);
    }

    @Test
    public void loadVideoAdGivesTheParsedAds() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        AppcoachRun.Result result = new AppcoachRun.Result();

        // Either callback ends the wait below; on a failure result.response stays null and the
        // cast line throws.
        AppcoachSDK.getInstance(app).loadVideoAd(1, 2, result);

        assertTrue(until(result::done, 5000));
        VideoAds ads = (VideoAds) result.response.model;
        assertEquals(2, ads.getVideoAd().size());
        VideoAd first = ads.getVideoAd().get(0);
        assertEquals("Cube Cat Puzzle", first.getAdTitle());
        assertEquals(VIDEO_URL, first.getVideoUrl());
        // A delta of 0 makes this an exact float comparison.
        assertEquals(4.5f, first.getAppScore(), 0f);
        assertEquals(3, first.getLineIcon().size());
        assertTrue(first.isEndCard());
        assertEquals("Tower Stack", ads.getVideoAd().get(1).getAdTitle());
    }

    @Test
    public void videoOfferWallListsTheSlotsVideosAndPlaysOne() {
        AppcoachRun.serve("ads");
        Application app = AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        List<ShadowMediaPlayer> players = players();

        VideoOfferWallActivity wall = Robolectric.buildActivity(VideoOfferWallActivity.class,
                new Intent(app, VideoOfferWallActivity.class).putExtra("slotId", 1)).setup().get();
        ListView list = all(wall.findViewById(android.R.id.content), ListView.class).get(0);
        assertTrue(until(() -> list.getChildCount() == 2, 5000));
        assertTrue(AppcoachRun.texts(list).containsAll(Arrays.asList("Cube Cat Puzzle", "Tower Stack")));

        // getNextStartedActivity consumes the intent; Robolectric does not launch it, so the test
        // builds the player from it.
        all(list.getChildAt(0), ImageView.class).get(0).performClick();
        Intent play = shadowOf(wall).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        AppcoachRun.createSurfaces(player.get().findViewById(android.R.id.content));
        // The isEmpty guard is needed because the list fills from the create listener only when
        // the SDK creates a player.
        assertTrue(until(() -> !players.isEmpty() && players.get(0).isReallyPlaying(), 5000));
        // This path streams from the remote URL, since nothing was cached in this test.
        assertEquals(DataSource.toDataSource(VIDEO_URL), players.get(0).getDataSource());

        // the list's next video follows the one chosen
        assertTrue(until(() -> players.size() == 2 && players.get(1).isReallyPlaying(), 10000));
        assertEquals(DataSource.toDataSource("https://media.adnetwork.example/tower.mp4"), players.get(1).getDataSource());
    }

    @Test
    public void aMuteSetBeforeAnyVideoSilencesThePlayerThatOpens() {
        AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        List<ShadowMediaPlayer> players = players();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerLayout layout = new VideoPlayerLayout(activity);
        activity.setContentView(layout);
        // Surfaces exist before loadAd so playback can start as soon as the ad arrives.
        AppcoachRun.createSurfaces(layout);

        // Mute is set before any player exists; the check reads the volume applied to the player
        // created later.
        layout.setMute(true);
        layout.setAutoPlayVideo(true);
        layout.loadAd(1);

        assertTrue(until(() -> players.size() == 1 && players.get(0).isReallyPlaying(), 5000));
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
    }

    @Test
    public void rewardedVideoLoadsPlaysAndRewards() {
        AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        JalvarenV4VCAd ad = new JalvarenV4VCAd(activity);
        ad.setVideoEventListener(new VideoEventListener() {
            @Override public void onAdSuccess() { events.add("success"); }
            @Override public void onAdUnavailable(int errorCode) { events.add("unavailable " + errorCode); }
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdCompleted(boolean rewarded) { events.add("completed " + rewarded); }
            @Override public void onAdClose() { events.add("close"); }
        });

        ad.loadAd(1);
        // Both the success callback and videoCanPlay must hold before show, or show may find
        // nothing playable.
        assertTrue(until(() -> events.contains("success") && ad.videoCanPlay(), 5000));
        ad.show();
        // The ad shows in its own window, so the surfaces are found under its decor view.
        AppcoachRun.createSurfaces(ad.getWindow().getDecorView());
        assertTrue(until(() -> events.contains("completed true"), 10000));
        ad.dismiss();
        // The condition never holds, so this only waits out 200 ms, giving a late close callback
        // time to arrive.
        until(() -> false, 200);
        // The LinkedHashSet drops repeated callbacks but keeps first-seen order, so duplicates
        // pass while a wrong order fails.
        assertEquals(Arrays.asList("success", "completed true", "close"), new ArrayList<>(new LinkedHashSet<>(events)));
    }

    @Test
    public void pasterPlaqueAndCombinationViewsShowTheSlotsVideo() {
        AppcoachRun.serve("ads");
        AppcoachRun.freshProcess();
        AppcoachSDK.setAppSiteId(SITE_ID);
        List<ShadowMediaPlayer> players = players();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(column);
        VideoPasterView paster = new VideoPasterView(activity);
        VideoTablePlaqueView plaque = new VideoTablePlaqueView(activity);
        VideoCombinationView combination = new VideoCombinationView(activity);
        AppcoachRun.Events pasterEvents = new AppcoachRun.Events();
        AppcoachRun.Events plaqueEvents = new AppcoachRun.Events();
        AppcoachRun.Events combinationEvents = new AppcoachRun.Events();
        // The paster view takes its own listener type, so PasterEvents forwards the shared events
        // into pasterEvents.
        paster.setOnPasterVideoAdListener(new PasterEvents(pasterEvents));
        plaque.setOnAppcoachAdListener(plaqueEvents);
        combination.setOnAppcoachAdListener(combinationEvents);
        for (View view : new View[] {paster, plaque, combination}) {
            // Each view gets a fixed 300 px height so all three are laid out and shown in the
            // column.
            column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        }
        // Nothing is loaded yet, so the combination view has no current ad.
        assertNull(combination.getCurrentAdInfo());

        paster.loadAd(1);
        plaque.loadAd(1);
        combination.loadAd(1);

        assertTrue(until(() -> pasterEvents.has("appeared") && plaqueEvents.has("appeared")
                && combinationEvents.has("appeared"), 5000));
        assertTrue(until(() -> showsPicture(all(plaque, ImageAdCardView.class).get(0)), 5000));
        assertTrue(AppcoachRun.texts(combination).containsAll(
                Arrays.asList("Cube Cat Puzzle", "Slide the cubes and free the cat.")));
        Button install = all(combination, Button.class).get(0);
        // The button width is the text width plus 8 dip on each side; for example a 120 px text
        // with 8 dip converting to 16 px gives 120 + 2 * 16 = 152.
        assertEquals(Utils.getTextWidth(install.getPaint(), "Download") + 2 * Utils.dip2px(activity, 8),
                install.getLayoutParams().width);

        ImageAdCardView startCard = all(plaque, ImageAdCardView.class).get(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 6), 50 ms apart, form a tap whose coordinates are expected in
        // the landing URL's query.
        startCard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 6, 0));
        startCard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 6, 0));
        // peekNextStartedActivity leaves the intent in place so the next line can take it.
        assertTrue(until(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(AdDetailsActivity.URL_PATH_KEY);
        assertTrue(url, url.endsWith("?down.x=5&down.y=6&up.x=5&up.y=6"));
        // Surfaces are created only now; the check expects exactly one player across the three
        // views.
        AppcoachRun.createSurfaces(column);
        assertTrue(until(() -> players.size() == 1 && players.get(0).isReallyPlaying(), 5000));
    }

    /** The media players created from now on. */
    private static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer keeps a single create listener, so a later call to players() redirects
        // new players to a new list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The tracking events the stand-in got for the ad, e.g. "start". */
    private static List<String> tracked(AdServer server, String adId) {
        // The prefix selects the ad's tracking calls, and the text after the last '/' is the event
        // name, so a path ending in "/start" yields "start".
        return requests(server, "/v1/track/" + adId + "-").stream()
                .map(uri -> uri.substring(uri.lastIndexOf('/') + 1)).collect(Collectors.toList());
    }

    private static boolean showsPicture(ImageAdCardView card) {
        // A card counts as showing its picture only when it is shown and its first child, an
        // ImageView, has a drawable.
        return card.isShown() && ((ImageView) card.getChildAt(0)).getDrawable() != null;
    }

    /** An OnPasterVideoAdListener that records the ad events. */
    private static class PasterEvents implements OnPasterVideoAdListener {
        /**
         * The three paster-only callbacks write straight into names; the rest go through the
         * shared Events methods so names match the other views.
         */
        private final AppcoachRun.Events events;

        PasterEvents(AppcoachRun.Events events) {
            this.events = events;
        }

        @Override public void onSkipAdButtonClicked(AbsAdView view) { events.names.add("skip"); }
        @Override public void onAdDetailButtonClicked(AbsAdView view) { events.names.add("detail"); }
        @Override public void onFullButtonClicked(AbsAdView view, boolean full) { events.names.add("full"); }
        @Override public void onAdLoaded(AbsAdView v) { events.onAdLoaded(v); }
        @Override public void onAdAppeared(AbsAdView v) { events.onAdAppeared(v); }
        @Override public void onDisappear(AbsAdView v) { events.onDisappear(v); }
        @Override public void onAdClick(AbsAdView v) { events.onAdClick(v); }
        @Override public void onAdClose(AbsAdView v) { events.onAdClose(v); }
        @Override public void onAdCompleted(AbsAdView v) { events.onAdCompleted(v); }
        @Override public void onAdFailure(AbsAdView v, int code) { events.onAdFailure(v, code); }
        @Override public void onAdError(AbsAdView v) { events.onAdError(v); }
    }
}
