/*
 * Holds position and velocity vectors and turns a cutoff frequency f into the time constant
 * 1/(2πf), e.g. cutoff 1 gives about 0.159 s.
 */
package com.tencent.qqlive.mediaplayer.vr.tools;

import java.util.concurrent.TimeUnit;

public class LowPassFilter
{
	private final Vector3 position = new Vector3();
	private final Vector3 velocity = new Vector3();

	/**
	 * Seconds per nanosecond, 1e-9.
	 */
	private static final double secondsPerNano = 1.0 / TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS);
	private final double timeConstant;

	public LowPassFilter(double cutoffFrequency) {
		this.timeConstant = 1.0 / (2.0 * Math.PI * cutoffFrequency);
	}

}
