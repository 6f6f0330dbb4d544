/*
 * A parameterized Robolectric test run once per AdServer folder, each row giving the network id
 * the server names and the event types that must be logged under it. Each run starts the game,
 * preloads, waits up to 5 s for CanPlayVideoAd, plays, then waits for those events and requires
 * exactly one success callback.
 */
package yw.mz.game.b.sdk;

import static com.jalneren.cubecat.GameRun.events;
import static com.jalneren.cubecat.GameRun.sent;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalneren.cubecat.GameRun;
import com.jalneren.cubecat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.AdServer;

/**
 * Each ad network the game server can name, through its wrapper and its SDK stand-in, as the game
 * calls it: LoadVideoAd, CanPlayVideoAd until true, PlayVideo.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworksTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> networks() {
        List<Integer> logged = List.of(9, 2, 3); // preload success, play begun, play ended
        // The unity row expects only play begun, 2; the other rows expect all three events.
        return Arrays.asList(new Object[][] {{"vungle", 2, logged}, {"google", 4, logged},
            {"unity", 5, List.of(2)}, {"dianview", 7, logged}, {"yumi", 8, logged}, {"oneway", 10, logged},
            {"duomeng", 12, logged}});
    }

    private final String folder;
    private final int numId;
    private final List<Integer> logged;

    public NetworksTest(String folder, int numId, List<Integer> logged) {
        this.folder = folder;
        this.numId = numId;
        this.logged = logged;
    }

    @Test
    public void preloadThenPlayAnswersTheGame() {
        AdServer server = serve(folder);
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        assertTrue(until(game::CanPlayVideoAd, 5000));
        game.PlayVideo();
        // containsAll ignores order and extra events, so only the listed types must be among those
        // logged under numId.
        assertTrue(until(() -> events(server, numId).containsAll(logged), 5000));
        // Exactly one callback, the success, must reach the game.
        assertEquals(List.of("PlayVideoAdSuccessCallback"), sent());
    }
}
