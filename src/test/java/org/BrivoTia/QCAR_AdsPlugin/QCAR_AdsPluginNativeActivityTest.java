/*
 * Checks that the manifest's launcher entry is the native activity. Launching it must register the
 * activity as UnityPlayer.currentActivity and leave the content view empty. Only after InitAd,
 * once the main looper is idled, does exactly one layout appear, and that layout's first child is
 * an AdView.
 */
package org.BrivoTia.QCAR_AdsPlugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QCAR_AdsPluginNativeActivityTest {

    @Test
    public void launchLaysNoBannerUntilInitAd() {
        Context app = RuntimeEnvironment.getApplication();
        // This intent is resolved from the manifest's launcher entry, so the test fails if the
        // manifest names another activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(QCAR_AdsPluginNativeActivity.class.getName(), launch.getComponent().getClassName());
        QCAR_AdsPluginNativeActivity activity =
                Robolectric.buildActivity(QCAR_AdsPluginNativeActivity.class, launch).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount());

        activity.InitAd("ca-app-pub-1");
        // The banner is added through the main thread, so the looper must be idled before counting
        // children.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof AdView);
    }
}
