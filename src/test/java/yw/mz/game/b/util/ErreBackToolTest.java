/*
 * Robolectric tests of the retries ErreBackTool makes, seen through TimersTool's one shared timer.
 * retryIn reads its running flag and its pending task's scheduled time; retryNow cancels the Timer
 * and runs the task on the test's thread in place of the clock. The codes named in comments (34
 * refused connection, 33 failed preload, 35 no network) each lead to a different wait, or to none.
 */
package yw.mz.game.b.util;

import static com.jalneren.cubecat.GameRun.bodies;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.AdServer;
import standin.Wait;

/** Error recovery: the codes the game server's client hands to ErreBackTool. */
@RunWith(RobolectricTestRunner.class)
public class ErreBackToolTest {

    /** The retry timer's delay from now, in seconds; -1 when none is pending. */
    private static long retryIn() {
        TimersTool timers = TimersTool.getInstance();
        // Adding 500 ms before the integer division rounds to the nearest second: 599700 ms left
        // gives (599700 + 500) / 1000 = 600.
        return timers.isRunN ? (timers.task.scheduledExecutionTime() - System.currentTimeMillis() + 500) / 1000 : -1;
    }

    /** The clock's part: the pending retry timer goes off. */
    private static void retryNow() {
        // Cancelling first keeps the Timer from running the task a second time on its own.
        TimersTool.getInstance().mTimer.cancel();
        TimersTool.getInstance().task.run();
    }

    @Test
    public void anUnreachableServerIsAskedAgainTenMinutesLater() throws Exception {
        AdServer server = serve("duomeng");
        MainActivity game = GameRun.startReported();
        // The server is stopped before LoadVideoAd, so the request is refused and a 600 s retry
        // must be scheduled.
        server.stop();
        try {
            game.LoadVideoAd(); // 34: the connection is refused
            assertTrue(until(() -> retryIn() == 600, 5000));
        } finally {
            // The static shared field is cleared so serve starts a new server for the retry to
            // reach; the finally block does this even when the wait fails.
            ReflectionHelpers.setStaticField(AdServer.class, "shared", null);
            server = serve("duomeng");
        }
        retryNow();
        AdServer restarted = server;
        assertTrue(until(() -> GameRun.events(restarted, 12).contains(9), 5000)); // preloaded
        // The retry must make exactly one ad request to the new server, and it must preload.
        assertEquals(1, bodies(restarted, "/AllAdRequest").size());
    }

    @Test
    public void aNetworkThatFailsItsPreloadIsPreloadedAgainThreeTimesThenWaits90Seconds() {
        AdServer server = serve("nokey"); // DuoMeng without its publish id: nothing to cache
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        // the wrapper gives up after 60 s, each preload again at once (33)
        assertTrue(Wait.until(() -> {
            // Each poll moves the looper's clock 2 s, so the wrapper's 60 s waits pass until the
            // 90 s retry is scheduled.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return retryIn() == 90;
        }, 20000));
        // Four ad requests: the first and the three preloads made again at once.
        assertEquals(4, bodies(server, "/AllAdRequest").size());
        assertTrue(GameRun.events(server, 12).contains(8)); // preload failure logged
    }

    @Test
    public void withoutNetworkNothingIsRetried() {
        AdServer server = serve("duomeng");
        MainActivity game = GameRun.startReported();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game.LoadVideoAd(); // 35
        // inLoading turning false marks the end of the load attempt, so the next check starts
        // after it.
        assertTrue(until(() -> !(boolean) ReflectionHelpers.getField(game, "inLoading"), 5000));
        // For a full second there must be neither a pending retry timer nor any ad request.
        assertFalse(until(() -> retryIn() != -1 || !bodies(server, "/AllAdRequest").isEmpty(), 1000));
    }
}
