/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity: the activity the game
 * runs in. The real one shows the game's player view and passes the lifecycle on to the engine;
 * this one shows a black surface in its place.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout game = new FrameLayout(this);
        game.setBackgroundColor(Color.BLACK);
        setContentView(game);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
