/*
 * Runs the game once: Game starts the SDK server and KetuActivity, Initialize gets the recording
 * callback, and the run ends at its first callback, success or failure.
 */
package com.ralbedor.tr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): does the Unity game's part. Robolectric starts KetuActivity, and
 * Initialize gets an ISDKCallback that prints each call it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Game game = new Game();
        game.activity.Initialize(game.callback);
        Game.await(() -> !game.calls.isEmpty());
    }
}
