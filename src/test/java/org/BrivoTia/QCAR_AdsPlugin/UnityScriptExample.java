/*
 * Acts as a device and as Unity's scripts together. It installs two fake sensors, launches either
 * a chosen activity or the launcher, then calls the plug-in's ad and sensor methods in order. Each
 * call prints a line: for the sensor methods that is the float array, and for the others it is how
 * many banners lie over the content and whether the last one is shown. System properties override
 * the activity, the ad unit id and the two sensor readings. The activity must be resumed before
 * the events are sent, so that its listeners are there to receive them.
 */
package org.BrivoTia.QCAR_AdsPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The start: plays the host's part as a phone and Unity's scripts would, and prints what a player
 * would see. Run by name (see README): -Dactivity, -Dpublisher, -Daccel and -Dmag.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {

    @Test
    public void run() throws Exception {
        // The device: an accelerometer and a magnetometer.
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        // Android: launches the activity named, or else the manifest's launcher.
        String name = System.getProperty("activity");
        // -Dactivity takes a bare class name, which is appended to the application's package name.
        // For example, "QCAR_AdsPluginActivity" becomes the package name plus
        // ".QCAR_AdsPluginActivity".
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, app.getPackageName() + "." + name);
        // If no such class exists, Class.forName throws. If the class is not an Activity,
        // asSubclass throws a ClassCastException.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Resuming registers the sensor listeners before the events below. visible() attaches the
        // window, without which a banner could never report isShown() as true.
        Robolectric.buildActivity(type, intent).create().start().resume().visible();
        System.out.println("launched " + type.getSimpleName());

        // Unity's scripts: call the plug-in by name on UnityPlayer.currentActivity.
        Activity player = UnityPlayer.currentActivity;
        // With no -Dpublisher the id is empty, so the stub AdView fails the request with
        // INVALID_REQUEST.
        call(player, "InitAd", System.getProperty("publisher", ""));
        call(player, "HideAd");
        call(player, "ShowAd");
        // The defaults describe a phone lying flat with north along +y.
        sensors.sendSensorEventToListeners(event(accelerometer, "accel", "0,0,9.81"), accelerometer);
        sensors.sendSensorEventToListeners(event(magnetometer, "mag", "0,22,-40"), magnetometer);
        call(player, "getRotationMatrix");
        call(player, "getOrientation");
    }

    /**
     * This call works like the test helper but prints its result instead of returning it. The main
     * looper is idled first, so banners posted by the call are counted.
     */
    private static void call(Activity player, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Object result = player.getClass().getMethod(method, types).invoke(player, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
        if (result instanceof float[]) {
            System.out.println(method + ": " + Arrays.toString((float[]) result));
            return;
        }
        ViewGroup content = player.findViewById(android.R.id.content);
        int banners = 0;
        View last = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Only direct children of the content view whose first child is an AdView count as
            // banners. For an empty group, getChildAt(0) gives null, which fails the instanceof
            // test.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AdView) {
                banners++;
                last = ((ViewGroup) child).getChildAt(0);
            }
        }
        // isShown() is true only if the banner and every parent above it are visible and attached
        // to a window.
        System.out.println(method + ": " + banners + " banner(s) over the content, the last "
                + (last != null && last.isShown() ? "shown" : "hidden"));
    }

    private static SensorEvent event(Sensor sensor, String property, String fallback) {
        // Only the first three comma-separated parts are read, and any extra parts are ignored.
        // Fewer than three parts throws an ArrayIndexOutOfBoundsException, and a part that is not
        // a number throws a NumberFormatException.
        String[] parts = System.getProperty(property, fallback).split(",");
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(System.nanoTime()).build();
    }
}
