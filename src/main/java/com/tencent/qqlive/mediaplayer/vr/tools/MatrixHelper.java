/*
 * Static matrix state for the VR view: projection, view and a model rotation, combined into a
 * model-view-projection matrix. resetRotation must run before rotate or computeMvp, because
 * rotationMatrix starts as null. setLookAt or applyViewAngles set the view, and setPerspective
 * sets the projection. computeMvp then multiplies projection × view × rotation into mvpMatrix and
 * keeps a copy. All arrays are static, so every caller shares the same state.
 */
package com.tencent.qqlive.mediaplayer.vr.tools;

import android.opengl.Matrix;
import android.os.Build;

import java.lang.reflect.Array;

public class MatrixHelper 
{
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] headMatrix = new float[16];

    private static float[] tiltMatrix = new float[16];
    private static float[] rotationMatrix;
    private static float[] yawMatrix = new float[16];
    private static float[] pitchMatrix = new float[16];

    /**
     * Ten matrices of sixteen floats, created through reflection; cacheIndex starts at -1.
     */
    static float[][] matrixCache =
            (float[][]) Array.newInstance(Float.TYPE, new int[]{10, 16});
    static int cacheIndex = -1;


    static
    {
        mvpMatrix = new float[16];
        mvpCopy = new float[16];
    }

    static float[] mvpMatrix;
    static float[] mvpCopy;

    public static void resetRotation()
    {
        if (rotationMatrix == null)
        {
            rotationMatrix = new float[16];
        }
        // A rotation by angle 0 is the identity, so each reset starts from no rotation.
        Matrix.setRotateM(rotationMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
    }

    public static void rotate(float angle, float x, float y, float z)
    {
        Matrix.rotateM(rotationMatrix, 0, angle, x, y, z);
    }

    public static void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ)
    {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * Builds view as lookAt multiplied by tilt, rotationMatrix and yaw, applied in that order;
     * pitchMatrix serves as scratch space.
     */
    public static void applyViewAngles(float[] rotationMatrix, float tiltAngle, float surfaceYaw) {

        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setLookAtM(viewMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 1.0F, 0.0F);
        Matrix.setIdentityM(tiltMatrix, 0);
        // Tilt turns about X by -tiltAngle and yaw about Y by -surfaceYaw; the rotationMatrix
        // parameter shadows the static field, so the matrix passed in is used here.
        Matrix.rotateM(tiltMatrix, 0, -tiltAngle, 1.0F, 0.0F, 0.0F);

        Matrix.setIdentityM(yawMatrix, 0);

        Matrix.rotateM(yawMatrix, 0, -surfaceYaw, 0.0F, 1.0F, 0.0F);
        // pitchMatrix takes rotationMatrix times the yaw rotation, copied back into yawMatrix.
        Matrix.multiplyMM(pitchMatrix, 0, rotationMatrix, 0, yawMatrix, 0);
        System.arraycopy(pitchMatrix, 0, yawMatrix, 0, 16);
        // Each product is written to pitchMatrix and copied back rather than into one of its
        // inputs, keeping the result apart from its operands; the final view is lookAt × tilt ×
        // rotation × yaw.
        Matrix.multiplyMM(pitchMatrix, 0, tiltMatrix, 0, yawMatrix, 0);
        System.arraycopy(pitchMatrix, 0, tiltMatrix, 0, 16);
        Matrix.multiplyMM(pitchMatrix, 0, viewMatrix, 0, tiltMatrix, 0);
        System.arraycopy(pitchMatrix, 0, viewMatrix, 0, 16);
    }

    public static void setPerspective(float fovy, float aspect, float zNear, float zFar)
    {
        // Below API level 14 the projection keeps its previous contents, which start as zeros.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Matrix.perspectiveM(projectionMatrix, 0, fovy, aspect, zNear, zFar);
        }
    }

    public static float[] computeMvp()
    {
        // Gives mvp = projection × view × rotation; the returned array is the shared one that the
        // next call overwrites, while mvpCopy keeps a second copy.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, rotationMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        System.arraycopy(mvpMatrix, 0, mvpCopy, 0, 16);
        return mvpMatrix;
    }

    public static float[] getModelMatrix()
    {
        // Returns the shared headMatrix array itself, so a caller's writes change it for everyone.
        return headMatrix;
    }
}
