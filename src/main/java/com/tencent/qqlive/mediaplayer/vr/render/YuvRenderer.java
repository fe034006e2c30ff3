/*
 * Receives decoded YUV video frames, stores them in a small ring buffer, and draws the newest one
 * onto a sphere on the GL thread. Each copy method pushes into the CircleBuffer and then sets the
 * volatile hasFrame flag. onDrawFrame checks that flag, creates the VideoSphere on first use at
 * the last recorded surface size, and draws the most recent frame. onSurfaceChanged records the
 * size whether or not the sphere exists yet. release clears the flag and drops the sphere, so the
 * sphere is built again at the first draw after new frames arrive.
 */
package com.tencent.qqlive.mediaplayer.vr.render;

import android.os.Build;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.state.RenderConfig;
import com.tencent.qqlive.mediaplayer.vr.tools.CircleBuffer;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YuvRenderer extends GlRenderer{


    /**
     * Shared between the copy methods, which write slots, and onDrawFrame, which reads the latest
     * one.
     */
    CircleBuffer circleBuffer = new CircleBuffer();

    /**
     * Volatile so that a set made by the thread calling the copy methods is seen by the drawing
     * thread; while false, onDrawFrame draws nothing.
     */
    private volatile boolean hasFrame = false;
    private VideoSphere sphere;

    public YuvRenderer(RenderConfig config) {
        super(config);
    }

    public void copyPlanes(byte[] yuvYPlane, byte[] yuvUPlane, byte[] yuvVPlane, int width, int height, int strideWidth, int sliceHeight){

        long startDecode = System.currentTimeMillis();

        circleBuffer.pushPlanes(yuvYPlane, yuvUPlane, yuvVPlane, width, height, strideWidth, sliceHeight);

        hasFrame = true;
        long crtTime = System.currentTimeMillis();

    }


    public void copyFrame(ByteBuffer buf, int colorFormat, int width, int height, int strideWidth, int sliceHeight) throws Exception {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String devInfo = "device info, manufacturer: " + manufacturer + ", model " + model + ", hardware: " + Build.HARDWARE;

        Logger.log("VRYUVRender.java",0,40,"MediaPlayerMgr", devInfo);

        // A non-positive stride or slice height would make every plane offset meaningless, so the
        // frame is rejected before the buffer is touched.
        if ((strideWidth <= 0 || sliceHeight <= 0)) {
            String logInfo = model + " stride or slice height error, is " + strideWidth + "x" + sliceHeight;
            Logger.log("VRYUVRender.java",0,10,"MediaPlayerMgr", logInfo);

            throw new RuntimeException("Cannot get stride and slice height");
        }

        long startDecode = System.currentTimeMillis();

        // An unsupported color format throws here; hasFrame is then not set and the ring's write
        // index does not advance.
        circleBuffer.pushFrame(buf, colorFormat, width, height, strideWidth, sliceHeight);

        hasFrame = true;
        long crtTime = System.currentTimeMillis();
        String info = "copyData2Render from MediaCodec Decoder, size " + width + "x" + height + ", stride " + strideWidth + ", sliceHeight " + sliceHeight + ", format " + colorFormat + ", takes " + (crtTime - startDecode) + " ms";
        Logger.log("VRYUVRender.java",0,40,"MediaPlayerMgr", info);
    }


    public void copyPlanarBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height, int strideWidth, int sliceHeight) throws Exception {
        long startDecode = System.currentTimeMillis();

        circleBuffer.pushPlanarBuffers(y, u, v, colorFormat, width, height, strideWidth, sliceHeight);
        hasFrame = true;
        long crtTime = System.currentTimeMillis();
        String info = "copyData2Render from MediaCodec Decoder, size " + width + "x" + height
                + ", stride " + strideWidth + ", sliceHeight " + sliceHeight + ", format " + colorFormat + ", takes " + (crtTime - startDecode) + " ms";
        Logger.log("VRYUVRender.java",0,40,"MediaPlayerMgr", info);

    }

    @Override
    public void release(){
        super.release();
        hasFrame = false;
        if(sphere!=null){
            sphere = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        long curr = System.currentTimeMillis();
        super.onDrawFrame(gl10);


        //draw sphere polygon
        if(hasFrame){
            // The sphere is created here, on the drawing thread, only once a frame exists, using
            // the size stored by onSurfaceChanged.
            if(sphere == null){
                sphere = new VideoSphere(1.0F, renderConfig);
                sphere.setViewSize(surfaceWidth, surfaceHeight);
            }

            // hasFrame guarantees at least one push since the last release, so the slot just
            // behind the write index has been filled.
            CircleBuffer.YuvFrame frame = circleBuffer.getLatestFrame();

            if (frame != null) {
                // The last argument is true only for the first draw after a fill; markConsumed
                // then makes repeat draws of the same slot pass false until it is refilled.
                sphere.drawFrame(frame.yPlane, frame.uPlane, frame.vPlane, frame.width, frame.height, !frame.isConsumed());
                frame.markConsumed();
            }
        }


        long time = System.currentTimeMillis() - curr;

    }


    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // Stored even while the sphere is null so that the sphere created later gets the right
        // view size.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        if(sphere != null){
            sphere.setViewSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {

    }

}
