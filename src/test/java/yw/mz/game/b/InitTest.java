/*
 * Robolectric tests of how a preload and a play fail, each against one AdServer folder. preload
 * asks Init to preload with an Answer, waits up to 5 s for it, and returns its text, so failures
 * compare as "Fail " plus the message. A failure's traces are then checked in what the SDK stored
 * (DataTools keys, DBTool's saved ad) and in GameRun.sent, the calls the game received when
 * PlayVideo is called afterwards. Answer is also used by AdPagesTest.
 */
package yw.mz.game.b;

import static com.jalneren.cubecat.GameRun.bodies;
import static com.jalneren.cubecat.GameRun.sent;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalneren.cubecat.GameRun;
import com.jalneren.cubecat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AdServer;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.util.DataTools;

/** The error paths of the start, the preload and the play. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /** Keeps the answer of a preload. */
    static class Answer extends Init.IPlayBack {
        /**
         * Written by the SDK's callback and read by the polling wait, which may run on another
         * thread; volatile makes the write visible to the poll.
         */
        volatile String answer;

        @Override
        public void Suc() {
            answer = "Suc";
        }

        @Override
        public void Fail(String msg) {
            answer = "Fail " + msg;
        }
    }

    private static String preload(MainActivity game) {
        Answer back = new Answer();
        Init.getInstance(game).preloadingVidos(back);
        // A preload that never answers fails here instead of returning null.
        assertTrue(until(() -> back.answer != null, 5000));
        return back.answer;
    }

    @Test
    public void withoutNetworkNothingIsSentAndPreloadsFailNotStarted() {
        AdServer server = serve("house");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is taken away before the game starts, so the SDK's start cannot complete.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> game = GameRun.start();
        assertEquals("Fail Initial failure", preload(game.get()));
        // The activity is destroyed first; then AdServer must receive no request at all for one
        // more second.
        game.pause().stop().destroy();
        assertFalse(until(() -> !server.received().isEmpty(), 1000));
    }

    @Test
    public void aRefusalKeepsItsCodeAndThePlayFails() {
        serve("refusal");
        MainActivity game = GameRun.startReported();
        assertEquals("Fail 5", preload(game));
        // A refusal keeps its values: numid 101 and msg 5, the same code the preload failed with.
        assertEquals(101, DataTools.getInstance(game).getInt("numid", 0));
        assertEquals(5, DataTools.getInstance(game).getInt("msg", 0));
        game.PlayVideo();
        // sent must hold exactly the error callback, with no success before it.
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }

    @Test
    public void anAdWhoseVideoCannotBeHadIsDroppedAndThePlayFails() {
        serve("novideo");
        MainActivity game = GameRun.startReported();
        assertEquals("Fail 2", preload(game));
        // No ad is left saved, so the play has nothing to use.
        assertNull(DBTool.getInstance(game).getDateToBean());
        game.PlayVideo();
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }

    @Test
    public void aNetworkThatFoundNothingIsWaitedForAgainWhenPreloadedAgain() {
        AdServer server = serve("nokey"); // DuoMeng without its publish id: nothing to cache
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        // no video in 60 s: the preload fails and is made again at once
        assertTrue(until(() -> {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return bodies(server, "/AllAdRequest").size() == 2;
        }, 20000));
        // which waits for a video as long again
        assertFalse(until(() -> bodies(server, "/AllAdRequest").size() > 2, 3000));
    }
}
