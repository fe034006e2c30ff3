package com.tencent.qqlive.mediaplayer.vr.tools;

/**
 * A 3D vector of the sensor filters.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;
}
