/*
 * A plain class here; Unity's UnityPlayer is a FrameLayout.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player: only the activity in front, which the game's Java calls use.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
