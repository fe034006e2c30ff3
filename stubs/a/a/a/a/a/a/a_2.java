/*
 * Stand-in for the streaming SDK's obfuscated GL filter library (GPUImage-style filters): the
 * members the SDK calls, drawing a texture through one GLES 2 program.
 */
package a.a.a.a.a.a;

import a.a.a.a.a.n;

/** Texture and vertex coordinates: e the full-screen quad, a_5 the unrotated texture. */
public class a_2 {
    public static final float[] e = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] a_5 = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /** The texture coordinates turned by a rotation and flipped as asked. */
    public static float[] a(n rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = a_5.clone();
        for (int turn = 0; turn < rotation.ordinal(); turn++) {
            // one quarter turn: (x, y) -> (y, 1 - x) for each corner
            for (int i = 0; i < coords.length; i += 2) {
                float x = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1.0f - x;
            }
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
