/*
 * Stand-in for the streaming SDK's GL filter library (video.render.gles.filter.base): the members
 * the SDK calls, on top of the same base filter as the other filter packages.
 */
package video.render.gles.filter.base;

public class GlTextureUtils {
    /** Makes an external (OES) texture for a camera SurfaceTexture. */
    public static int createOesTexture() {
        return a.a.a.a.a.m.a();
    }
}
