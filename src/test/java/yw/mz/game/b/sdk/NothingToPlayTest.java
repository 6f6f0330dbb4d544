/*
 * A parameterized Robolectric test: for each network id, 0 included, the stored numid is set to it
 * before a PlayVideo with no preload in this process. The first answer the game gets must be the
 * error callback alone.
 */
package yw.mz.game.b.sdk;

import static com.jalneren.cubecat.GameRun.sent;
import static com.jalneren.cubecat.GameRun.serve;
import static standin.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalneren.cubecat.GameRun;
import com.jalneren.cubecat.MainActivity;
import com.jalvaren.sdk.AppcoachRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import yw.mz.game.b.util.DataTools;

/**
 * PlayVideo before any preload of this process, with the network an earlier session's server
 * named (0: none yet): nothing to play, the game gets the error.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NothingToPlayTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "numId {0}")
    public static List<Object[]> networks() {
        return Arrays.asList(new Object[][] {{0}, {2}, {3}, {4}, {5}, {7}, {8}, {10}, {12}});
    }

    private final int numId;

    public NothingToPlayTest(int numId) {
        this.numId = numId;
    }

    @Test
    public void playVideoAnswersTheGameWithTheError() {
        serve("house");
        // The Appcoach SDK is reset so network 3 has nothing cached from an earlier test.
        AppcoachRun.freshProcess();
        MainActivity game = GameRun.startReported();
        // Set after the game starts, so the play sees this id as an earlier session would have
        // left it.
        DataTools.getInstance(game).setInt("numid", numId);
        game.PlayVideo();
        assertTrue(until(() -> !sent().isEmpty(), 5000));
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }
}
