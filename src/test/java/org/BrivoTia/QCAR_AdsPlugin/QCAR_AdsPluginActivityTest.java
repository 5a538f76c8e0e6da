/*
 * Runs every test twice, once for each of the two plug-in activities, and calls their public
 * methods by reflection with String arguments, as Unity's scripts do. Before each test, launch()
 * adds a fake accelerometer and magnetometer to the shadow sensor manager and then starts the
 * activity. Readings are pushed to the listeners through that shadow. After each call the main
 * looper is idled, so any work the activity posts to the UI thread, such as laying out the banner,
 * has finished before the assertions run. The RateRecordingSensorManager shadow keeps the rate
 * that each sensor was registered at, so the tests can check it.
 */
package org.BrivoTia.QCAR_AdsPlugin;

import static android.os.Looper.getMainLooper;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The jobs that both activities share, called by name as Unity's scripts call them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = QCAR_AdsPluginActivityTest.RateRecordingSensorManager.class)
public class QCAR_AdsPluginActivityTest {

    /** Robolectric's sensor manager, keeping the rate that each sensor is listened to at. */
    @Implements(className = "android.hardware.SystemSensorManager")
    public static class RateRecordingSensorManager extends ShadowSensorManager {
        /**
         * This map is static and never cleared, so it is shared across tests and across both
         * parameter runs. Each test creates new Sensor instances, which means entries pile up, and
         * a test only reads the keys for its own sensors.
         */
        static final Map<Sensor, Integer> rates = new HashMap<>();

        @Implementation
        @Override
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            // The rate is recorded first and then the call is passed to the shadow's own method,
            // so getListeners() still sees the listener and its events still arrive.
            rates.put(sensor, rate);
            return super.registerListener(listener, sensor, rate);
        }
    }

    /**
     * The "{0}" pattern names each run after its activity class, so a failure shows which activity
     * broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        return Arrays.asList(new Object[][] {
            {QCAR_AdsPluginActivity.class}, {QCAR_AdsPluginNativeActivity.class}});
    }

    private final Class<? extends Activity> type;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private ActivityController<? extends Activity> controller;

    public QCAR_AdsPluginActivityTest(Class<? extends Activity> type) {
        this.type = type;
    }

    @Before
    public void launch() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // The sensors must be added before this line so the activity can find them. setup() goes
        // as far as resume, so any listeners registered on resume are already in place when a test
        // starts.
        controller = Robolectric.buildActivity(type).setup();
    }

    /**
     * The parameter types are all String, one per argument. With no arguments the lookup finds the
     * no-argument overload. getMethod finds public methods only, and an exception thrown by the
     * target arrives wrapped in an InvocationTargetException.
     */
    private Object call(String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Activity activity = controller.get();
        Object result = type.getMethod(method, types).invoke(activity, (Object[]) args);
        // Idling here runs every task the call posted to the main thread, so the assertions see
        // the finished banner or layout.
        shadowOf(getMainLooper()).idle();
        return result;
    }

    private void read(Sensor sensor, float... values) {
        // Only the listeners registered for this sensor receive the event. The timestamp is fixed
        // at 1 because these tests never use it.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
    }

    private LinearLayout lastAdLayout() {
        // This assumes the newest child of the content view is the ad layout. If it is not, the
        // cast fails with a ClassCastException. UnityPlayer.currentActivity is the activity that
        // was set during onCreate.
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        return (LinearLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void listensToBothSensorsAtGameRateWhileResumed() {
        // If a sensor was never registered, get returns null and the unboxing to int throws a
        // NullPointerException.
        assertEquals(SensorManager.SENSOR_DELAY_GAME, (int) RateRecordingSensorManager.rates.get(accelerometer));
        assertEquals(SensorManager.SENSOR_DELAY_GAME, (int) RateRecordingSensorManager.rates.get(magnetometer));
        assertEquals(2, sensors.getListeners().size());
        // After a pause, both listeners must be gone, so no readings are delivered while the
        // activity is in the background.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void rotationMatrixIsIdentityLyingFlatTopToNorthAndZerosBeforeReadingsAndInFreeFall() throws Exception {
        // After a gravity reading alone, with no field reading yet, the matrix must stay all
        // zeros.
        read(accelerometer, 0, 0, 9.81f);
        assertArrayEquals(new float[16], (float[]) call("getRotationMatrix"), 0);
        // Lying flat means gravity is along +z. A field of (0, 22, -40) points north along +y and
        // dips into the ground, so the 4x4 matrix is expected to be the identity.
        read(magnetometer, 0, 22, -40);
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        assertArrayEquals(identity, (float[]) call("getRotationMatrix"), 1e-5f);
        // A zero gravity vector, as in free fall, must give back all zeros rather than a stale
        // matrix.
        read(accelerometer, 0, 0, 0);
        assertArrayEquals(new float[16], (float[]) call("getRotationMatrix"), 0);
    }

    @Test
    public void orientationIsLevelHeldUprightWithTheCameraToNorth() throws Exception {
        // The result is three angles, even before any reading has arrived.
        assertEquals(3, ((float[]) call("getOrientation")).length);
        // Held upright, gravity lies along +y. The field's horizontal part lies along -z, the
        // direction the back camera faces, and its downward part lies along -y. The test expects
        // all three angles to be zero.
        read(accelerometer, 0, 9.81f, 0);
        read(magnetometer, 0, -40, -22);
        assertArrayEquals(new float[3], (float[]) call("getOrientation"), 1e-5f);
    }

    @Test
    public void initAdLaysAShownBannerOverTheContentAndLogsTheAnswer() throws Exception {
        call("InitAd", "ca-app-pub-1");
        LinearLayout layout = lastAdLayout();
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertEquals(MATCH_PARENT, layout.getLayoutParams().width);
        assertEquals(MATCH_PARENT, layout.getLayoutParams().height);
        assertTrue(layout.getChildAt(0) instanceof AdView);
        assertTrue(layout.getChildAt(0).isShown());
        // The message is the callback's name followed by the ad's toString. A non-empty ad unit id
        // makes the stub AdView call onReceiveAd.
        assertEquals("onReceiveAd: AdView(ca-app-pub-1)", lastAdListenerLog());
        // An empty ad unit id makes the stub fail the request with INVALID_REQUEST. Only the log
        // is checked here, not the layout.
        call("InitAd", "");
        assertEquals("onFailedToReceiveAd: INVALID_REQUEST", lastAdListenerLog());
    }

    private static String lastAdListenerLog() {
        // If nothing has been logged under the AdListener tag, size() - 1 is -1 and get throws an
        // IndexOutOfBoundsException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdListener");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void hideAdAndShowAdChangeTheBannerOnlyWhenItsStateDiffers() throws Exception {
        // Calling HideAd before any banner exists must not throw.
        call("HideAd");
        call("InitAd", "ca-app-pub-1");
        View banner = lastAdLayout().getChildAt(0);
        // The calls come in pairs so the test shows that repeating a call leaves the visibility
        // unchanged.
        call("HideAd");
        call("HideAd");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        call("ShowAd");
        call("ShowAd");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
