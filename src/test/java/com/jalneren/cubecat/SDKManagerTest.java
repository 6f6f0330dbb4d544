/*
 * Loads a video ad in the game's MainActivity, waits until it can play, then initializes
 * SDKManager with the game and plays the ad, and checks that the game receives only a success
 * callback.
 */
package com.jalneren.cubecat;

import static com.jalneren.cubecat.GameRun.sent;
import static standin.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.game.views.Qp;

/** The game's second entry, SDKManager. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    @Test
    public void initializeThenPlayVideoAdPlaysTheAdAndAnswersTheGame() throws Exception {
        GameRun.serve("house");
        MainActivity game = GameRun.startReported();
        game.LoadVideoAd();
        // The test fails unless CanPlayVideoAd turns true within 5000 ms, so SDKManager is
        // initialized and asked to play only after the ad is ready.
        assertTrue(until(game::CanPlayVideoAd, 5000));

        SDKManager.GetInstance().Initialize(game);
        SDKManager.GetInstance().PlayVideoAd();
        GameRun.openStarted();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof Qp, 10000));
        GameRun.loadAndClosePage();
        // sent() must equal this one-element list, so a failure callback or a repeated success
        // callback fails the test.
        assertEquals(List.of("PlayVideoAdSuccessCallback"), sent());
    }
}
