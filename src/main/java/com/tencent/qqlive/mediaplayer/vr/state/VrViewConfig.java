/*
 * Mutable view settings for VR rendering. Both sphere renderers read getMode on every frame: 2
 * draws left and right halves, while 1 (the default) and any other value draw the full view.
 * Enabled, gyro and zoom flags are also kept here.
 */
package com.tencent.qqlive.mediaplayer.vr.state;

public class VrViewConfig {
    private int   mMode    = 1;
    private boolean mEnabled = true;
    private boolean mGyroEnabled  = false;
    private boolean mZoomEnabled = false;

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setGyroEnabled(boolean enabled) {
        mGyroEnabled = enabled;
    }

    public boolean isGyroEnabled() {
        return mGyroEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }
}
