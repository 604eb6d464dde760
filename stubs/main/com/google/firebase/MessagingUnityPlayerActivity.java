/*
 * Extends Activity, whereas Firebase's class extends UnityPlayerActivity.
 */
package com.google.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for Firebase's Unity player activity: on create it makes itself the Unity player's
 * current activity, as the Unity player does.
 */
public class MessagingUnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
