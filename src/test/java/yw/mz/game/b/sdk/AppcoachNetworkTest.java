/*
 * Robolectric tests of network 3 from preload to the game's answer, with AdServer on its
 * "appcoach" folder. AppcoachRun.freshProcess resets the SDK before the game starts; after
 * PlayVideo, GameRun.openStarted builds the activity the play started, and
 * AppcoachRun.createSurfaces is handed its content view to create the surfaces the video plays on.
 * The first test lets the video run to its end; the second makes ShadowMediaPlayer fail it 1 s in
 * and leaves with back.
 */
package yw.mz.game.b.sdk;

import static com.jalneren.cubecat.GameRun.sent;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.jalneren.cubecat.GameRun;
import com.jalneren.cubecat.MainActivity;
import com.jalvaren.sdk.AppcoachRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AdServer;
import yw.mz.game.b.sdk.jalvaren.ActivityVideoFullScreen;

/** Network 3, the in-tree Appcoach SDK, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppcoachNetworkTest {

    @Test
    public void theCachedAdPlaysFullScreenAndItsCloseAnswersTheGame() throws Exception {
        AdServer server = serve("appcoach");
        AppcoachRun.freshProcess();
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 10000));
        // The video request must carry siteid=site-3 as a whole parameter; the ampersands on both
        // sides keep it from matching the first or last parameter or a longer name.
        assertTrue(server.received().stream().anyMatch(r -> r.uri.startsWith("/v1/m/video?") && r.uri.contains("&siteid=site-3&")));

        game.PlayVideo();
        // The activity the play started is built and run by openStarted, and must be the
        // full-screen video screen.
        ActivityController<?> video = GameRun.openStarted();
        assertTrue(video.get() instanceof ActivityVideoFullScreen);
        ViewGroup content = video.get().findViewById(android.R.id.content);
        AppcoachRun.createSurfaces(content);
        // the ad has no end card: it ends its screen when played, and Android closes it
        assertTrue(until(() -> video.get().isFinishing(), 10000));
        // The activity is taken through its lifecycle end before the logged events and the game's
        // answer are checked.
        video.pause().stop().destroy();
        // Events 9, 2 and 3 must all be logged under network 3, in any order.
        assertTrue(until(() -> GameRun.events(server, 3).containsAll(List.of(9, 2, 3)), 5000));
        assertEquals(List.of("PlayVideoAdSuccessCallback"), sent());
    }

    @Test
    public void aVideoThatFailsAnswersTheGameWithTheError() throws Exception {
        serve("appcoach");
        AppcoachRun.freshProcess();
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 10000));
        ShadowMediaPlayer.setMediaInfoProvider(source -> { // the video fails 1 s in
            // A 6000 ms video with an unknown error scheduled at 1000 ms; the 2 s idle below
            // passes that point.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(6000, 0);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });

        game.PlayVideo();
        ActivityController<?> video = GameRun.openStarted();
        AppcoachRun.createSurfaces(video.get().findViewById(android.R.id.content));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the error the screen stays until the user leaves it; then the game must get the
        // error callback and no success.
        video.get().onBackPressed(); // the user leaves it
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        assertTrue(until(() -> !sent().isEmpty(), 5000));
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }
}
