/*
 * Turns the device rotation-vector sensor into a 4x4 rotation matrix for the renderer, and
 * averages the azimuth of the first seven readings into an initial heading. start registers for
 * TYPE_ROTATION_VECTOR at game rate on the handler from SensorHandler. Each reliable event is
 * converted using the current display rotation and copied under lock into sensorMatrix. updateTask
 * is then posted through the PostExecutor, and it pushes the matrix, plus the averaged azimuth
 * once, into static GlRenderer fields. The listening flag makes repeated start and stop calls
 * harmless.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.render.GlRenderer;
import com.tencent.qqlive.mediaplayer.vr.tools.Vector3;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.RotationConverter;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.SensorHandler;

public class SensorListener implements SensorEventListener
{
    private int rotation = 0;
	private final Vector3 accelVec = new Vector3();
	private final Vector3 magVec = new Vector3();
	private final Vector3 gyroVec = new Vector3();

	private float[] gravity = new float[3];
	private SensorManager sensorManager;
	private Sensor gyroSensor;
	private Sensor accelSensor;
	private int frameIntervalMs;
	private long lastEventTime = 0;

	private float pitchAngle = 0.0f;
	private float rollAngle = 0.0f;
	private float yawAngle = 0.0f;

	private SensorFilters filters;
	private boolean active = true;

	private boolean listening = false;
	private PostExecutor poster;
	private long lastUpdate = -1;

	private Vector3 rotationVecA = new Vector3();
	private final Vector3 rotationVecB = new Vector3();
	private final Vector3 rotationVecC = new Vector3();

	private float[] matrixV = new float[16];
	private float[] sensorMatrix = new float[16];
	private float[] matrixX = new float[16];
	private float[] matrixY = new float[16];

	private float[] rotationMatrix = new float[16];
	/**
	 * Guards sensorMatrix between the sensor callback's copy and updateTask's read.
	 */
	private final Object lock = new Object();

	/**
	 * Degrees summed over the first sampleLimit readings; sampleCount counts them and becomes 8
	 * once the average has been published.
	 */
	private float azimuthSum = 0.0f;
	private float sampleCount = 0.0f;
	private final float sampleLimit = 7.0f;


	public SensorListener(Context context, PostExecutor poster) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


		this.poster = poster;

		frameIntervalMs = 25;
		lastEventTime = 0;

		filters = new SensorFilters();
	}

	/**
	 * Rates outside 1..100 fall back to 40, e.g. 0 gives 1000 / 40 = 25 ms; integer division makes
	 * 30 give 33 ms.
	 */
	public void setFrameRate(int rate) {
		if ((rate <= 0) || (rate > 100)) {
			rate = 40;
		}
		frameIntervalMs = 1000 / rate;
	}

	public boolean start() {

		// Already registered: report success without registering a second time.
		if (listening) {
			return listening;
		}

		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensor == null) {
			String msg = "sensor do not support TYPE_ROTATION_VECTOR";
			Logger.log("VRSensorListener.java",0,40,"MediaPlayerMgr", msg);

		} else {

			// listening records whether registration succeeded; if the device has no
			// rotation-vector sensor it stays false and start returns false.
			listening = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME,
					SensorHandler.getHandler());
		}
		return listening;
	}

	public void stop() {
		// ignore if already stopped
		if (!listening) {
			return;
		}

		listening = false;

		sensorManager.unregisterListener(this);
	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
        Logger.log("VRSensorListener.java",0,50,"MediaPlayerMgr", "onAccuracyChanged, " + i);
	}

	// hands the latest sensor matrix to the renderer and sets the initial azimuth once enough samples are taken
	private Runnable updateTask = new Runnable() {
		public void run() {
			synchronized (lock) {
				GlRenderer.updateSensorMatrix(sensorMatrix);
				// Fires only when exactly sampleLimit samples are in. The counter is then bumped
				// to 8 so this never repeats, and the average divides the seven-sample sum by 7.
				if (sampleCount == sampleLimit) {
					sampleCount++;
					GlRenderer.initialAzimuth = azimuthSum / sampleLimit;
				}
			}
		}
	};


	@Override
	public void onSensorChanged(SensorEvent event) {
		// Unreliable readings are dropped entirely, so they neither move the matrix nor count
		// toward the azimuth samples.
		if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE){
			return;
		}
		switch(event.sensor.getType()){
			case Sensor.TYPE_ROTATION_VECTOR:{


				// The display rotation is read on every event, so a change of screen orientation
				// applies from the next reading.
				WindowManager w = (WindowManager)TencentVideo.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				rotation = w.getDefaultDisplay().getRotation();

				try {
					RotationConverter.vectorToMatrix(event.values, rotation, rotationMatrix);
				}catch (IllegalArgumentException e){
					if(event.values.length > 3) {
						RotationConverter.vectorToMatrix(new float[]{event.values[0], event.values[1], event.values[2]}, rotation, rotationMatrix);
						String msg = "retry vector2mat after changing the event values' length" + event;
						Logger.log("VRSensorListener.java",0,20,"MediaPlayerMgr", msg);
					}
				}


				float[] rot = new float[3];
				// Only the first seven events contribute; getOrientation yields radians with
				// azimuth in element 0, and these are converted to degrees before the azimuth is
				// summed.
				if (sampleCount < sampleLimit) {
					SensorManager.getOrientation(rotationMatrix, rot);
					rot[0] = (float) Math.toDegrees(rot[0]);
					rot[1] = (float) Math.toDegrees(rot[1]);
					rot[2] = (float) Math.toDegrees(rot[2]);

					azimuthSum += rot[0];
					sampleCount++;
					Logger.log("VRSensorListener.java",0,40,"MediaPlayerMgr", "mSampleAzitime, Azi:" + azimuthSum);
				}


				// The copy is made under the same lock updateTask holds, so the renderer never
				// receives a half-copied matrix.
				synchronized (lock) {
					System.arraycopy(rotationMatrix, 0, sensorMatrix, 0, 16);
				}

				// Posting is the only way the matrix reaches the renderer; with a null poster,
				// sensorMatrix is updated but never handed on.
				if (poster != null){
					poster.post(updateTask);
				}

				break;
			}

			default:break;
		}
	}
}
