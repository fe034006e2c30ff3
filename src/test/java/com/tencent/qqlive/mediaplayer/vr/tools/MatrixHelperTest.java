package com.tencent.qqlive.mediaplayer.vr.tools;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VR view matrix built from the sensor rotation, tilt and surface yaw. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatrixHelperTest {

    @Test
    public void surfaceYawTurnsTheView() {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        MatrixHelper.resetRotation();
        MatrixHelper.setPerspective(90f, 1f, 0.1f, 100f);

        MatrixHelper.applyViewAngles(identity, 0f, 90f);

        float[] projection = new float[16];
        Matrix.perspectiveM(projection, 0, 90f, 1f, 0.1f, 100f);
        float[] yaw = new float[16];
        Matrix.setRotateM(yaw, 0, -90f, 0f, 1f, 0f);
        float[] expected = new float[16];
        Matrix.multiplyMM(expected, 0, projection, 0, yaw, 0);
        assertArrayEquals(expected, MatrixHelper.computeMvp(), 1e-5f);
    }
}
