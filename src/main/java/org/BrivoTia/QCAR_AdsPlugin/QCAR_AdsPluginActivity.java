/*
 * Adds two features to the QCAR player activity: device angles from the accelerometer and
 * magnetometer, and a banner ad that can be created, hidden and shown. Listeners registered in
 * onResume and removed in onPause keep the latest readings. getOrientation turns those readings
 * into a remapped rotation matrix and then into angles. InitAd, HideAd and ShowAd only queue
 * messages; the handler then builds the banner or toggles it, tracking the state in adVisible.
 */
package org.BrivoTia.QCAR_AdsPlugin;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.qualcomm.QCARUnityPlayer.QCARPlayerActivity;

public class QCAR_AdsPluginActivity extends QCARPlayerActivity
{
	private SensorManager mSensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	/**
	 * Null until the matching sensor first reports, then replaced by each event's values array;
	 * getRotationMatrix needs both to be set.
	 */
	private float[] mAccelValues;
	private float[] mMagValues;
	Float azimut;
	
	private String mPublisherID;
	
	/**
	 * Builds a 4x4 row-major rotation matrix from the latest accelerometer and magnetometer
	 * readings. For example, a device lying flat, screen up, top toward magnetic north gives the
	 * identity. Before both sensors have read, or if getRotationMatrix reports failure, the array
	 * stays all zeros.
	 */
	public float[] getRotationMatrix() {

		float[] rotationMatrix = new float[16];
		if (mAccelValues != null && mMagValues != null)
			SensorManager.getRotationMatrix(rotationMatrix, null, mAccelValues, mMagValues);
		
		return rotationMatrix;
	}
	
	/**
	 * Returns {azimuth, pitch, roll} in radians. Remapping Y onto Z first gives angles for a
	 * device held upright with its camera toward the horizon rather than lying flat. Before any
	 * sensor data, the zero matrix passes through and every angle comes out zero.
	 */
	public float[] getOrientation() {

		float[] rotationMatrix = getRotationMatrix();
		
		float[] tmp = new float[16];
		SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, tmp);
		
		float[] actualOrient = new float[3];
		SensorManager.getOrientation(tmp, actualOrient);

		return actualOrient;
	}
	
    private final SensorEventListener mMagnetometerListener = new SensorEventListener() {
        
    	public void onSensorChanged(SensorEvent event) {
            mMagValues = event.values;
        }

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
    };
    
    private final SensorEventListener mAccelerometerListener = new SensorEventListener() {
    	
    	public void onSensorChanged(SensorEvent event) {
    		mAccelValues = event.values;
	    }
	
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      	Log.i("AdMobTest",  "onCreate");
        super.onCreate(savedInstanceState);
        
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
    	super.onResume();

        // SENSOR_DELAY_GAME asks for a faster rate than the default. Once onPause unregisters, the
        // stored readings keep their last values until updates resume.
        mSensorManager.registerListener(mAccelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mMagnetometerListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
    	super.onPause();

        mSensorManager.unregisterListener(mAccelerometerListener);
        mSensorManager.unregisterListener(mMagnetometerListener);
    }

    
    class AdmobEventListener  implements AdListener {
    	public void	onDismissScreen (Ad  ad) {}
    	public void	onFailedToReceiveAd (Ad ad,  AdRequest.ErrorCode errorCode) {
    		Log.d("AdListener", "onFailedToReceiveAd: " + errorCode.toString() );
    	}
    	public void	onLeaveApplication (Ad ad) {}
    	public void onPresentScreen (Ad ad) {}
    	public void onReceiveAd (Ad ad) {
    		Log.d("AdListener", "onReceiveAd: " + ad.toString() );
    	}
    };
    
    private AdmobEventListener mAdmobEventListener = new AdmobEventListener();

    /**
     * Starts true to match the VISIBLE state setupAds gives the banner, so ShowAd before any
     * HideAd has no effect.
     */
    private Boolean adVisible = true;
    
	// Used to control ads
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built while the activity is constructed, so every view change runs on
			// the main looper. Code 0 hides the banner and is skipped until setupAds has made
			// adView. Code 1 shows it and code 2 builds it, and the adVisible checks turn repeated
			// hides or shows into no-ops.
			switch( msg.what ) {
			case(0) : // hide
				if( adVisible && adView != null )
				{
					adView.setVisibility( View.INVISIBLE );
					adVisible = false;
				}
				break;
			case(1) : // show
				if( !adVisible )
				{
					adView.setVisibility( View.VISIBLE );
					adVisible = true;
				}
				break;
			case(2) : // init
				setupAds();
				break;
			}
		}
	};

	// Our Ad View
	private AdView adView = null;

	/**
	 * Sets the ID before queuing message 2 so that setupAds, run later by the handler, reads it. A
	 * second call adds another layout and banner, and adView then points to the newest.
	 */
	public void InitAd(final String publisherID)
	{
		mPublisherID = publisherID;
		handler.sendEmptyMessage(2);
		Log.i("AdMobTest",  "initAd");
	}
	
	public void HideAd()
	{
		handler.sendEmptyMessage(0);
	}

	public void ShowAd()
	{
		handler.sendEmptyMessage(1);
	}
	private void setupAds() {
		Log.i("AdMobPlugin",  "setupAds");
		// Lays a full-screen vertical layout over the existing content and puts the banner at its
		// top.
		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);

		// Add the layout.
		this.addContentView(layout, new ViewGroup.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Create an ad.
		adView = new AdView(this, AdSize.BANNER, mPublisherID);
		layout.addView(adView, new ViewGroup.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	
		// Show the ad View
		adView.setVisibility(View.VISIBLE);

		// Add a listener
		adView.setAdListener(mAdmobEventListener);

		adView.requestFocus();

		// Initiate a generic request to load it with an ad.
		adView.loadAd(new AdRequest());
	}
}
