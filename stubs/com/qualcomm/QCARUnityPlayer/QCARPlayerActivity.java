// Stand-in for Vuforia's Unity player activity: a plain Activity that, as the real player does,
// makes itself UnityPlayer.currentActivity on creation. No camera, no native code.
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * No content view is set here, so android.R.id.content starts empty. Vuforia's player activity
 * fills it with the Unity player's view.
 */
public class QCARPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
