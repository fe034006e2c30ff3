/*
 * Holds filter state: two zero vectors, three low-pass filters with cutoffs 1, 10 and 0.15, and
 * two three-sample windows, all rebuilt by reset. The constructor calls reset, so a new instance
 * starts in the same state as a reset one.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import com.tencent.qqlive.mediaplayer.vr.tools.LowPassFilter;
import com.tencent.qqlive.mediaplayer.vr.tools.Vector3;

public class SensorFilters {
    private static final String TAG = SensorFilters.class.getSimpleName();
    private LowPassFilter filterUnit;
    private LowPassFilter filterWide;
    private Vector3 stateVector;
    private Vector3 prevVector;
    private LowPassFilter filterNarrow;
    private SampleWindow sampleWindowA;
    private SampleWindow sampleWindowB;


    public SensorFilters() {
        reset();
    }

    public void reset() {
        stateVector = new Vector3();
        prevVector = new Vector3();
        filterUnit = new LowPassFilter(1.0d);
        filterWide = new LowPassFilter(10.0d);
        filterNarrow = new LowPassFilter(0.15000000596046448d);
        sampleWindowA = new SampleWindow(3);
        sampleWindowB = new SampleWindow(3);
    }

    /**
     * A window that so far records only its sample count.
     */
    private static class SampleWindow {
        private final int size;

        SampleWindow(int i) {
            this.size = i;
        }
    }
}
