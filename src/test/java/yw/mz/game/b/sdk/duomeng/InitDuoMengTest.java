package yw.mz.game.b.sdk.duomeng;

import static com.jalneren.cubecat.GameRun.sent;
import static com.jalneren.cubecat.GameRun.serve;
import static com.jalneren.cubecat.GameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalneren.cubecat.GameRun;
import com.jalneren.cubecat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import yw.mz.game.b.util.DataTools;

/** DuoMeng (network 12) with nothing buffered (PLAN.md J3). */
@RunWith(RobolectricTestRunner.class)
public class InitDuoMengTest {

    @Test
    public void aPlayBeforeAnyVideoIsBufferedAnswersTheGameWithTheError() {
        serve("duomeng");
        MainActivity game = GameRun.startReported();
        DataTools.getInstance(game).setInt("numid", 12); // named by the server in an earlier session
        game.PlayVideo();
        assertTrue(until(() -> !sent().isEmpty(), 5000));
        assertEquals(List.of("PlayVideoAdErrorCallback"), sent());
    }
}
