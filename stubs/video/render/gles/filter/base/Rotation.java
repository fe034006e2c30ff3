/*
 * Stand-in for the streaming SDK's GL filter library (video.render.gles.filter.base): the members
 * the SDK calls, on top of the same base filter as the other filter packages.
 */
package video.render.gles.filter.base;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
