/*
 * Filter whose GL program gets a float uniform named ratio; setRatio stores and sets the value,
 * and onInit looks up the uniform after base init, then reapplies the stored value.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

public final class RatioFilter extends a.a.a.a.a.l {
    private float ratio;
    private int ratioLocation;

    @Override
    public final boolean onInit() {
        if (!super.onInit()) {
            return false;
        }
        this.ratioLocation = GLES20.glGetUniformLocation(this.mGLProgId, "ratio");
        setRatio(this.ratio);
        return true;
    }

    public final void setRatio(float ratio) {
        this.ratio = ratio;
        setFloat(this.ratioLocation, this.ratio);
    }

    protected RatioFilter() {
        super(null);
    }
}
