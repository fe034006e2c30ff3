/*
 * Stand-in for the streaming SDK's GL filter library (gl.gpu.image.filter.core): the members the
 * SDK calls, on top of the same base filter as the other filter packages.
 */
package gl.gpu.image.filter.core.util;

import gl.gpu.image.filter.core.Rotation;

public class TextureCoords {
    public static final float[] VERTEX_COORDS = a.a.a.a.a.a.a_2.e;
    public static final float[] TEXTURE_COORDS = a.a.a.a.a.a.a_2.a_5;

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return a.a.a.a.a.a.a_2.a(a.a.a.a.a.n.values()[rotation.ordinal()], flipHorizontal, flipVertical);
    }
}
