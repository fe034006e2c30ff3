package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import android.hardware.SensorManager;
import android.view.Surface;

/**
 * Turns a rotation vector sensor value into a 4x4 rotation matrix for the display's rotation.
 */
public class RotationConverter {
	private static final float[] tmp = new float[16];

	/**
	 * @param rotation the display rotation (Surface.ROTATION_*)
	 */
	public static synchronized void vectorToMatrix(float[] vector, int rotation, float[] matrix) {
		SensorManager.getRotationMatrixFromVector(tmp, vector);
		switch (rotation) {
			case Surface.ROTATION_90:
				SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, matrix);
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, matrix);
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(tmp, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, matrix);
				break;
			default:
				System.arraycopy(tmp, 0, matrix, 0, 16);
				break;
		}
	}
}
