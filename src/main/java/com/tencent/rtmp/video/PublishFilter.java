package com.tencent.rtmp.video;

import android.opengl.GLES20;

import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;

/**
 * Last pass for software encoding: draws the frame into its own buffer, reads the RGBA pixels
 * back and gives them to the data listener (the software encoder's input).
 */
public class PublishFilter extends a.a.a.a.a.a_2 {
    private TXRtmpApi.DataAvailableListener dataListener;
    private ByteBuffer pixels;

    public PublishFilter() {
        super();
        mHasFrameBuffer = true;
    }

    public void setDataListener(TXRtmpApi.DataAvailableListener listener) {
        dataListener = listener;
    }

    @Override
    public int onDrawToTexture(int texture) {
        int result = super.onDrawToTexture(texture);
        TXRtmpApi.DataAvailableListener listener = dataListener;
        if (listener != null && mFrameBuffers != null && mOutputWidth > 0 && mOutputHeight > 0) {
            int size = mOutputWidth * mOutputHeight * 4;
            if (pixels == null || pixels.capacity() != size) {
                pixels = ByteBuffer.allocateDirect(size);
            }
            pixels.clear();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            byte[] data = new byte[size];
            pixels.get(data);
            listener.onDataAvailable(data, mOutputWidth, mOutputHeight);
        }
        return result;
    }
}
