/*
 * Stand-in for the streaming SDK's obfuscated GL filter library (GPUImage-style filters): the
 * members the SDK calls, drawing a texture through one GLES 2 program.
 */
package a.a.a.a.a;

/** A filter with its own fragment shader over the plain vertex shader. */
public class l extends a_2 {
    public l(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }
}
