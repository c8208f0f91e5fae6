// Stand-in for Unity's host program (not rebuilt): the one member the Unity plug-in
// com.dalvoza.cryptolib reads. In a game, Unity sets it to the activity it runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
