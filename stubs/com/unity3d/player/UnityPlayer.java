// Stand-in for the Unity engine's player: only the member that the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

/**
 * This is a plain class holding one field, whereas Unity's UnityPlayer is a FrameLayout with many
 * more members.
 */
public class UnityPlayer {
    /** The activity that Unity runs in; its player activity sets it on creation. */
    public static Activity currentActivity;
}
