/*
 * Stand-in for the streaming SDK's obfuscated GL filter library (GPUImage-style filters): the
 * members the SDK calls, drawing a texture through one GLES 2 program.
 */
package a.a.a.a.a;

/** Rotation of a texture: a none, b 90, c 180, d 270 degrees. */
public enum n {
    a, b, c, d;

    public int degrees() {
        return ordinal() * 90;
    }
}
