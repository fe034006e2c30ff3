package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.tencent.rtmp.TXLog;

/**
 * Beauty pass: smooths skin by blending each pixel with a blur of its neighbours (by the beauty
 * level), brightens it (by the whitening level), sharpens edges back a little (the USM ratio), and
 * can put a green-screen background picture in place of green pixels.
 */
public class BeautyFilter extends a.a.a.a.a.a_2 {
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D backgroundTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float smoothLevel;\n"
            + "uniform float whiteLevel;\n"
            + "uniform float usmRatio;\n"
            + "uniform float greenScreen;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 blur = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0))\n"
            + "        + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0))\n"
            + "        + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y))\n"
            + "        + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y))) * 0.25;\n"
            + "    vec3 smooth = mix(c.rgb, blur.rgb, clamp(smoothLevel / 9.0, 0.0, 1.0));\n"
            + "    vec3 sharp = smooth + (smooth - blur.rgb) * usmRatio;\n"
            + "    vec3 white = sharp + (vec3(1.0) - sharp) * (whiteLevel / 30.0);\n"
            + "    vec4 result = vec4(clamp(white, 0.0, 1.0), c.a);\n"
            + "    if (greenScreen > 0.5 && c.g > 0.4 && c.g > c.r * 1.4 && c.g > c.b * 1.4) {\n"
            + "        result = texture2D(backgroundTexture, textureCoordinate);\n"
            + "    }\n"
            + "    gl_FragColor = result;\n"
            + "}";

    private int texelSizeLocation;
    private int smoothLocation;
    private int whiteLocation;
    private int usmLocation;
    private int greenScreenLocation;
    private int backgroundLocation;
    private int[] backgroundTexture;
    private Context context;
    private float usmRatio;
    /** Posts the release of a finished background video to the thread that made the filter. */
    final android.os.Handler mHandler = new android.os.Handler(android.os.Looper.myLooper() != null
            ? android.os.Looper.myLooper() : android.os.Looper.getMainLooper());
    /** The player of a video background; none while the background is a picture. */
    GpuVideoPlayer mVideoPlayer;
    boolean mEnableGreenScreen;

    public BeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
        mHasFrameBuffer = true;
    }

    /** Sets up the program for width x height frames of the view's camera. */
    public boolean init(int width, int height, BeautyCameraView view, CameraManager.VideoConfig config) {
        context = view != null ? view.getContext() : null;
        boolean ok = init();
        if (ok) {
            texelSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "texelSize");
            smoothLocation = GLES20.glGetUniformLocation(mGLProgId, "smoothLevel");
            whiteLocation = GLES20.glGetUniformLocation(mGLProgId, "whiteLevel");
            usmLocation = GLES20.glGetUniformLocation(mGLProgId, "usmRatio");
            greenScreenLocation = GLES20.glGetUniformLocation(mGLProgId, "greenScreen");
            backgroundLocation = GLES20.glGetUniformLocation(mGLProgId, "backgroundTexture");
            onInputSizeChanged(width, height);
            onOutputSizeChanged(width, height);
            setFloatVec2(texelSizeLocation, new float[] {1.0f / Math.max(1, width), 1.0f / Math.max(1, height)});
            setFloat(greenScreenLocation, 0f);
        }
        return ok;
    }

    public void setBeautyLevel(float level) {
        setFloat(smoothLocation, level);
    }

    public void setBrightnessLevel(int level) {
        setFloat(whiteLocation, level);
    }

    public void setUSMRatio(float ratio) {
        usmRatio = ratio;
        setFloat(usmLocation, ratio);
    }

    /** Turns the edge sharpening on (at the last ratio) or off. */
    public void enableUSM(boolean enable) {
        setFloat(usmLocation, enable ? usmRatio : 0f);
    }

    /** Stops the background video, if one plays. */
    void destroyPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer = null;
        }
    }

    /** Frees the background picture and turns the green screen off. */
    void destoryTexture() {
        if (backgroundTexture != null) {
            GLES20.glDeleteTextures(1, backgroundTexture, 0);
            backgroundTexture = null;
        }
        setFloat(greenScreenLocation, 0f);
    }

    /** A picture file (path or asset name) shown where the camera sees green; flip mirrors it. */
    public void setGreenScreenFile(String file, boolean flip) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null && context != null) {
            java.io.InputStream in = null;
            try {
                in = context.getAssets().open(file);
                bitmap = BitmapFactory.decodeStream(in);
            } catch (java.io.IOException e) {
                TXLog.e("BeautyFilter", "green screen file not found: " + file);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException e) {
                    }
                }
            }
        }
        if (bitmap == null) {
            mEnableGreenScreen = false;
            setFloat(greenScreenLocation, 0f);
            return;
        }
        mEnableGreenScreen = true;
        if (flip) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        if (backgroundTexture == null) {
            backgroundTexture = new int[1];
            GLES20.glGenTextures(1, backgroundTexture, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        setFloat(greenScreenLocation, 1f);
    }

    @Override
    protected void onDrawArraysPre() {
        if (backgroundTexture != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture[0]);
            GLES20.glUniform1i(backgroundLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void onDestroy() {
        destroyPlayer();
        if (backgroundTexture != null) {
            GLES20.glDeleteTextures(1, backgroundTexture, 0);
            backgroundTexture = null;
        }
    }
}
