/*
 * Stand-in for the streaming SDK's GL filter library (video.render.gles.filter.base): the members
 * the SDK calls, on top of the same base filter as the other filter packages.
 */
package video.render.gles.filter.base;

import java.nio.FloatBuffer;

import video.render.gles.filter.base.util.TextureCoordinates;

/** Copies a texture to the output, fitted to the output's shape. */
public class TextureCopyFilter extends a.a.a.a.a.a_2 {
    public TextureCopyFilter() {
        super();
    }

    public TextureCopyFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Fits a srcWidth x srcHeight picture into the output: the texture coordinates (turned as in
     * textureBuffer, or a quarter turn more with swap) are cropped so the picture fills the output
     * without stretching, and flipped as asked.
     */
    public void adjustOutputWHRatio(int srcWidth, int srcHeight, int outWidth, int outHeight, FloatBuffer textureBuffer,
            boolean swap, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TextureCoordinates.getTextureCoords(swap ? Rotation.ROTATION_90 : Rotation.NORMAL, flipHorizontal, !flipVertical);
        if (srcWidth > 0 && srcHeight > 0 && outWidth > 0 && outHeight > 0) {
            float srcRatio = (float) srcWidth / srcHeight;
            float outRatio = (float) outWidth / outHeight;
            float cropX = srcRatio > outRatio ? (1 - outRatio / srcRatio) / 2 : 0;
            float cropY = srcRatio < outRatio ? (1 - srcRatio / outRatio) / 2 : 0;
            for (int i = 0; i < coords.length; i += 2) {
                coords[i] = coords[i] == 0 ? cropX : 1 - cropX;
                coords[i + 1] = coords[i + 1] == 0 ? cropY : 1 - cropY;
            }
        }
        setAttribPointer(TextureCoordinates.VERTEX_COORDS, coords);
    }
}
