package com.jalneren.cubecat;

import static com.jalneren.cubecat.GameRun.bodies;
import static com.jalneren.cubecat.GameRun.sent;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.game.views.Qp;
import standin.AdServer;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.db.Db;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.sdk.yumi.InitYumi;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.views.videos.players.VideoPlayTestActivity;

/** The game's activity as the Unity game drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startReportsANewUserOnceADayAndAnActiveOneOnALaterDay() throws Exception {
        AdServer server = serve("house");
        ActivityController<MainActivity> game = GameRun.start();
        // INITSUC in DataTools turns true once the start report is answered; the first
        // /newlyAddedActive body then says newlyAdded true.
        assertTrue(until(() -> DataTools.getInstance(game.get()).getBool("INITSUC", false), 5000));
        assertTrue(bodies(server, "/newlyAddedActive").get(0).getBoolean("newlyAdded"));
        // Ending the activity ends the session, and its length is sent to /TimeCommit.
        game.pause().stop().destroy();

        // started again the same day: no report before the session time it sends at its end
        GameRun.start().pause().stop().destroy();
        // Two /TimeCommit bodies show that both sessions ended, and a single /newlyAddedActive
        // body shows that the same-day restart reported nothing.
        assertTrue(until(() -> bodies(server, "/TimeCommit").size() == 2, 5000));
        assertEquals(1, bodies(server, "/newlyAddedActive").size());

        // getDecode returns its argument unchanged, so this stores a time one day before now under
        // that string as key, and the next start counts as a later day.
        DataTools.getInstance(game.get()).setLong(constant.getDecode("U0FMRV9TVEFUVVM="),
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        GameRun.start();
        assertTrue(until(() -> bodies(server, "/newlyAddedActive").size() == 2, 5000));
        // The second report is sent as an active user, not a new one.
        assertFalse(bodies(server, "/newlyAddedActive").get(1).getBoolean("newlyAdded"));
    }

    @Test
    public void aHousePreloadStoresTheAdAndItsVideo() throws Exception {
        serve("house");
        MainActivity game = GameRun.startReported();
        // LoadVideoAd starts the preload, and CanPlayVideoAd turns true once the ad's row and
        // video file are stored.
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        MZBeanData ad = DBTool.getInstance(game).getDateToBean();
        assertEquals("101", ad.getId());
        assertEquals("https://media.mzgame.example/landing.html", ad.getVdPich5Url());
        // The video is saved as ad plus the ad id plus .mp4 in getMovePath's folder, and its bytes
        // match the data folder's media file.
        assertEquals(new File(constant.getMovePath(game), "ad101.mp4").getPath(), ad.getMovie_files());
        assertArrayEquals(GameRun.class.getResourceAsStream("/standin/game/house/media/ad101.mp4").readAllBytes(),
                Files.readAllBytes(new File(ad.getMovie_files()).toPath()));
    }

    @Test
    public void playVideoPlaysTheAdThenItsPageAndAnswersTheGame() throws Exception {
        serve("house");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        // The refusal folder, served after the preload, answers the requests made after the play;
        // the /logCommit bodies of its server are read below.
        AdServer server = serve("refusal"); // the answer to the request after the play
        game.PlayVideo();
        // openStarted builds the activity that PlayVideo started, here the house video screen.
        ActivityController<?> video = GameRun.openStarted();
        assertTrue(video.get() instanceof VideoPlayTestActivity);

        // The Qp dialog with the ad's page follows the 6 s video, and the 10 s limit leaves room
        // for it.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof Qp, 10000));
        GameRun.loadAndClosePage();
        // After the page is closed, the game gets exactly one message, the success callback, and
        // the video screen is finishing.
        assertEquals(List.of("PlayVideoAdSuccessCallback"), sent());
        assertTrue(video.get().isFinishing());
        // The ad's row in ggTable1 must be marked as played (stateIsPlay).
        try (Cursor row = new Db(game).getReadableDatabase().rawQuery("select states from ggTable1 where ggid='101'", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(DBTool.stateIsPlay, row.getString(0));
        }
        // the play's events: started, ended, page closed
        assertTrue(until(() -> bodies(server, "/logCommit").stream().map(e -> e.optInt("eventType"))
                .collect(Collectors.toList()).containsAll(List.of(2, 3, 6)), 5000));
        // Every logged event carries the ad's id, 101.
        for (JSONObject event : bodies(server, "/logCommit")) {
            assertEquals(101, event.getInt("id"));
        }
    }

    @Test
    public void theVideoCanBeSkippedOnlyAfterItsCountdown() throws Exception {
        serve("house");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        game.PlayVideo();
        TextView skip = ReflectionHelpers.getField(GameRun.openStarted().get(), "tvTG");
        // At 4 s on the looper's clock the skip text is not yet clickable; by 5.5 s, before the 6
        // s video ends, it is.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(skip.isClickable());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the video lasts 6 s
        assertTrue(skip.isClickable());
        skip.performClick();
        // The click shows the Qp page at once, with no looper step in between.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Qp);
        GameRun.loadAndClosePage();
        assertEquals(List.of("PlayVideoAdSuccessCallback"), sent());
    }

    @Test
    public void theSessionLengthReachesTheServer() throws Exception {
        AdServer server = serve("house");
        long from = System.currentTimeMillis();
        ActivityController<MainActivity> game = GameRun.start();
        // Real time passes here, so the reported length must be at least 300 ms and at most the
        // span measured around start and destroy.
        Thread.sleep(300);
        game.pause().stop().destroy();
        long span = System.currentTimeMillis() - from;
        assertTrue(until(() -> bodies(server, "/TimeCommit").size() == 1, 5000));
        long time = Long.parseLong(bodies(server, "/TimeCommit").get(0).getString("time"));
        assertTrue(time + " ms", time >= 300 && time <= span);
    }

    @Test
    public void payIAPSetsTheOffersParameters() throws Exception {
        serve("house");
        MainActivity game = GameRun.start().get();
        // Each row holds an offer suffix and the goodIndex, amount and goodsName expected after
        // PayIAP with the product id built from that suffix.
        Object[][] offers = {
            {"offer1", 1, 600, "一些能量块"}, {"offer2", 2, 3000, "一把能量块"}, {"offer3", 3, 6800, "一堆能量块"},
            {"offer4", 4, 600, "复活"}, {"offer5", 5, 600, "加时30s"},
        };
        for (Object[] offer : offers) {
            game.PayIAP("com.jalneren.cubecat." + offer[0]);
            assertEquals(offer[1], game.payParams.getInt("goodIndex"));
            assertEquals(offer[2], game.payParams.getInt("amount"));
            assertEquals(offer[3], game.payParams.getString("goodsName"));
            // cpOrderId is mz followed by exactly 14 digits.
            assertTrue(game.payParams.getString("cpOrderId").matches("mz\\d{14}"));
        }
    }

    // The house video's player: a file it cannot open, a skip, and leaving the screen

    @Test
    public void aVideoThatCannotBeOpenedClosesItsScreen() throws Exception {
        serve("house");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        String path = DBTool.getInstance(game).getDateToBean().getMovie_files();
        assertTrue(new File(path).delete()); // the file went: the device's player cannot open it
        // Makes the shadow player's setDataSource throw for that path, as a device player would
        // for a missing file; within 1 s the screen must finish.
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new java.io.IOException("setDataSource failed"));
        game.PlayVideo();
        ActivityController<?> video = GameRun.openStarted();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(video.get().isFinishing());
    }

    @Test
    public void aSkippedVideoStaysStoppedAfterTheScreenIsLockedAndUnlocked() throws Exception {
        serve("house");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        game.PlayVideo();
        ActivityController<?> video = GameRun.openStarted();
        // At 5.5 s the skip is clickable, as the countdown test shows, and the click happens
        // before the screen is locked.
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        ((TextView) ReflectionHelpers.getField(video.get(), "tvTG")).performClick();
        // Screen off, then pause and stop, then user present, then restart and resume: the order
        // of a lock and unlock while the screen is up.
        game.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        video.pause().stop();
        game.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_USER_PRESENT));
        video.restart().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The static player must not have started again after the resume.
        assertFalse(yw.mz.game.b.views.videos.players.Player.mediaPlayer.isPlaying());
    }

    @Test
    public void theVideoScreensTimersEndWhenTheUserComesBack() throws Exception {
        serve("house");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        // Timer threads that are live before the play; the ones the video screen adds are the
        // difference.
        List<Thread> before = timerThreads();
        game.PlayVideo();
        ActivityController<?> video = GameRun.openStarted();
        List<Thread> screens = timerThreads();
        screens.removeAll(before);
        assertFalse(screens.isEmpty());
        ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS); // the video plays to its end
        video.pause().stop().restart().resume(); // the user leaves its page and comes back
        // Each of the screen's timer threads must end within 3 s of the return.
        assertTrue(until(() -> screens.stream().noneMatch(Thread::isAlive), 3000));
    }

    // The game's polls, a later game activity, a play not watched to its end

    @Test
    public void pollsBeforeThePreloadAnswersStartNoOtherPreload() {
        AdServer server = serve("house");
        MainActivity game = GameRun.startReported();
        // There is no LoadVideoAd here: polls alone lead to a preload, and all the polls before
        // its answer lead to one /AllAdRequest, so a poll while a preload runs starts none.
        game.CanPlayVideoAd();
        game.CanPlayVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        assertEquals(1, bodies(server, "/AllAdRequest").size());
    }

    @Test
    public void aDuoMengAdPlaysInALaterGameActivity() {
        serve("duomeng");
        ActivityController<MainActivity> first = GameRun.start();
        assertTrue(until(() -> DataTools.getInstance(first.get()).getBool("INITSUC", false), 5000));
        first.get().LoadVideoAd();
        assertTrue(until(first.get()::CanPlayVideoAd, 5000));
        first.pause().stop().destroy();

        // Built directly rather than through GameRun.start, so the ad layer's singletons from the
        // first activity are kept, as they would be in one process.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        game.PlayVideo();
        // Waits for any message, then checks that it is only the success callback.
        assertTrue(until(() -> !sent().isEmpty(), 5000));
        assertEquals(List.of("PlayVideoAdSuccessCallback"), sent());
    }

    @Test
    public void aDuoMengVideoNotWatchedToItsEndAnswersTheError() {
        serve("duomeng");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        // the SDK's part is played here (its stand-in would report a whole play)
        List<IndependentVideoListener> listeners = ReflectionHelpers.getField(IndependentVideoManager.newInstance(), "listeners");
        IndependentVideoListener sdk = listeners.remove(0);
        game.PlayVideo(); // the user closes it before its end
        sdk.videoWillPresent();
        sdk.videoDidClosed();
        // Runs the messages the callbacks posted to the main looper before the next play.
        ShadowLooper.idleMainLooper();
        game.PlayVideo(); // it fails, then closes
        sdk.videoPlayError("decoder");
        sdk.videoDidClosed();
        ShadowLooper.idleMainLooper();
        // A close after only the start, and a close after an error, each answer with the error
        // callback.
        assertEquals(List.of("PlayVideoAdErrorCallback", "PlayVideoAdErrorCallback"), sent());
    }

    @Test
    public void aVungleVideoNotWatchedToItsEndAnswersTheError() {
        serve("vungle");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        List<EventListener> listeners = ReflectionHelpers.getField(VunglePub.getInstance(), "listeners");
        EventListener sdk = listeners.remove(0); // the SDK's part is played here
        game.PlayVideo();
        // The ad ends with both flags false, and the game answers with the error callback.
        sdk.onAdEnd(false, false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }

    @Test
    public void aYumiVideoClosedWithoutItsRewardAnswersTheError() {
        serve("yumi");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        YumiMedia media = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(InitYumi.class, "mInitYuMi"), "media");
        // The game's listener is taken from the media object and replaced by a proxy whose every
        // method returns null, so only the test's calls reach the game.
        IYumiMediaListener sdk = ReflectionHelpers.getField(media, "listener"); // the SDK's part is played here
        ReflectionHelpers.setField(media, "listener", Proxy.newProxyInstance(IYumiMediaListener.class.getClassLoader(),
                new Class<?>[] {IYumiMediaListener.class}, (proxy, method, args) -> null));
        game.PlayVideo();
        // The ad is shown and closed with no reward callback in between.
        sdk.onMediaExposure();
        sdk.onMediaClosed();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }

    /** The live java.util.Timer threads. */
    private static List<Thread> timerThreads() {
        // java.util.Timer names its threads Timer- followed by a number, so the prefix finds them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toList());
    }
}
