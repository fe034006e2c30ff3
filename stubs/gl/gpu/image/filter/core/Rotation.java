/*
 * Stand-in for the streaming SDK's GL filter library (gl.gpu.image.filter.core): the members the
 * SDK calls, on top of the same base filter as the other filter packages.
 */
package gl.gpu.image.filter.core;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
