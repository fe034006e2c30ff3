/*
 * Stand-in for the streaming SDK's GL filter library (video.render.gles.filter.base): the members
 * the SDK calls, on top of the same base filter as the other filter packages.
 */
package video.render.gles.filter.base;

import android.opengl.GLES20;

/** Sharpens a picture by its neighbours, by a sharpness of 0 to 1. */
public class SharpenFilter extends a.a.a.a.a.a_2 {
    private static final String FRAGMENT = "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float sharpness;\n"
            + "uniform vec2 texelSize;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 n = texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y))\n"
            + "           + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y))\n"
            + "           + texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0))\n"
            + "           + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0));\n"
            + "    gl_FragColor = vec4((c * (1.0 + 4.0 * sharpness) - n * sharpness).rgb, c.a);\n"
            + "}";

    private float sharpness;
    private int sharpnessLocation;
    private int texelSizeLocation;

    public SharpenFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    @Override
    public boolean onInit() {
        boolean ok = super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(mGLProgId, "sharpness");
        texelSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "texelSize");
        setSharpness(sharpness);
        return ok;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            setFloatVec2(texelSizeLocation, new float[] {1.0f / width, 1.0f / height});
        }
    }

    public void setSharpness(float value) {
        sharpness = value;
        setFloat(sharpnessLocation, value);
    }
}
