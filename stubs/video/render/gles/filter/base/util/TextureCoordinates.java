/*
 * Stand-in for the streaming SDK's GL filter library (video.render.gles.filter.base): the members
 * the SDK calls, on top of the same base filter as the other filter packages.
 */
package video.render.gles.filter.base.util;

import video.render.gles.filter.base.Rotation;

public class TextureCoordinates {
    public static final float[] VERTEX_COORDS = a.a.a.a.a.a.a_2.e;
    public static final float[] TEXTURE_COORDS = a.a.a.a.a.a.a_2.a_5;

    public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return a.a.a.a.a.a.a_2.a(a.a.a.a.a.n.values()[rotation.ordinal()], flipHorizontal, flipVertical);
    }
}
