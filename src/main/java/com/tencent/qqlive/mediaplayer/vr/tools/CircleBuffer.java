/*
 * A fixed ring of reusable YuvFrame slots that converts decoder output in several layouts into
 * three tightly packed planes: a full-size Y plane and quarter-size U and V planes. Each push
 * method fills the slot at writeIndex and then advances the index modulo capacity, so new frames
 * overwrite the oldest slot. getLatestFrame reads the slot just behind writeIndex. A frame's
 * consumed flag is cleared on fill and set by the reader. Interleaved UV is split by the native
 * library when it loaded, and by a Java loop otherwise.
 */
package com.tencent.qqlive.mediaplayer.vr.tools;

import android.media.MediaCodecInfo;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CircleBuffer{
    /**
     * Static and written back by the constructor, so it also holds the size of the most recently
     * built buffer; with 2 slots the writer alternates between slots 0 and 1.
     */
    public static int capacity = 2;
    /**
     * Volatile so that an advance made by a push is seen by a reader calling getLatestFrame.
     */
    volatile private int writeIndex;
    List<YuvFrame> frames = new ArrayList<>();

    /**
     * Set once at class load; it decides between the native and Java paths in unpackUV.
     */
    private static boolean nativeLoaded;

    static {
        try {
            System.loadLibrary("UnzipColor");
            nativeLoaded = true;
        } catch (Throwable e) {
            Logger.logException("MediaPlayerMgr", e);
            nativeLoaded = false;
            Logger.log("CircleBuffer.java",0,10,"MediaPlayerMgr",
                    "loadLibrary failed, use software unpack data");
        }
    }

    public CircleBuffer() {
        this(capacity);
    }

    private CircleBuffer(int capacity) {
        // A non-positive size falls back to the static default.
        if (capacity <= 0) {
            capacity = CircleBuffer.capacity;
        }

        for (int i = 0; i < capacity; i++) {
            frames.add(new YuvFrame());
        }
        this.capacity = capacity;
        writeIndex = 0;
    }


    public class YuvFrame {
        public byte[] yPlane;
        public byte[] uPlane;
        public byte[] vPlane;
        public int width;
        public int height;
        public int stride;
        public int sliceHeight;
        private byte[] packedBuffer;
        private boolean consumed;

        /**
         * Passes width and height as the stride and slice height too, so packedBuffer becomes
         * w*h/2 bytes; the planar fill paths that call this never touch packedBuffer.
         */
        public void setSize(int w, int h) {
            allocate(w, h, w, h);
        }

        public void allocate(int width, int height, int stride, int sliceHeight) {
            // Arrays are reallocated only when the geometry changes, so frames of the same size
            // reuse them. Example: 1920x1080 with stride 1920 and slice height 1088 gives Y
            // 2,073,600 bytes, U and V 518,400 each, and packedBuffer 1920*1088/2 = 1,044,480.
            if ((this.width != width) || (this.height != height) || (this.stride != stride) || (this.sliceHeight != sliceHeight)) {
                this.width = width;
                this.height = height;
                this.stride = stride;
                this.sliceHeight = sliceHeight;
                this.yPlane = new byte[width * height];
                this.uPlane = new byte[(width * height >> 2)];
                this.vPlane = new byte[(width * height >> 2)];
                this.packedBuffer = new byte[stride * sliceHeight >> 1];
            }
        }

        public void markConsumed() {
            consumed = true;
        }

        public boolean isConsumed() {
            return consumed;
        }

        public void fillPlanes(byte[] yBytes, byte[] uBytes, byte[] vBytes, int width, int height, int strideWidth, int sliceHeight) {
            setSize(width, height);
            copyPlane(yBytes, yPlane, width, height, strideWidth, sliceHeight);
            // Chroma planes are half width and half height, so stride and slice height are halved
            // as well, e.g. a stride of 1920 becomes 960.
            copyPlane(uBytes, uPlane, width >> 1, height >> 1, strideWidth >> 1, sliceHeight >> 1);
            copyPlane(vBytes, vPlane, width >> 1, height >> 1, strideWidth >> 1, sliceHeight >> 1);
            consumed = false;
        }

        public void fillFromBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int uvPackFormat, int width, int height, int strideWidth, int sliceHeight) {
            setSize(width, height);
            readPlane(y, 0, width, height, strideWidth, sliceHeight, yPlane);
            readPlane(u, 0, width >> 1, height >> 1, strideWidth >> 1, sliceHeight >> 1, uPlane);
            readPlane(v, 0, width >> 1, height >> 1, strideWidth >> 1, sliceHeight >> 1, vPlane);
            consumed = false;
        }

        public void fillFromMediaCodec(ByteBuffer buf, int colorFormat, int width, int height, int strideWidth, int sliceHeight) throws Exception {
            allocate(width, height, strideWidth, sliceHeight);
            switch (colorFormat) {
                // Semi-planar layout: a Y plane followed by one plane of interleaved UV pairs;
                // these two labels and case 25 share the same steps.
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case 2141391876: {
                    readPlane(buf, 0, width, height, strideWidth, sliceHeight, yPlane);
                    int startUV = 0;
                    // The UV plane starts after the full slice height when height is a multiple of
                    // 16, else right after height rows. Example, stride 1920: height 1088 with
                    // slice height 1088 gives 2,088,960; height 1080 gives 2,073,600 whatever the
                    // slice height.
                    if (height % 16 == 0) {
                        startUV = strideWidth * sliceHeight;
                    } else {
                        startUV = strideWidth * height;
                    }
                    buf.position(startUV);
                    // Reads stride*sliceHeight/2 bytes from startUV; if the buffer holds fewer,
                    // ByteBuffer.get throws BufferUnderflowException.
                    buf.get(packedBuffer, 0, strideWidth * sliceHeight >> 1);
                    // Unpacks half as many rows as the luma, each with width bytes of interleaved
                    // pairs, giving width/2 U and width/2 V samples per row.
                    unpackUV(packedBuffer, uPlane, vPlane, width, height >> 1, strideWidth, sliceHeight >> 1);
                    // Leaves the buffer position at 0 after the reads.
                    buf.position(0);
                    break;
                }
                case 25: {
                    readPlane(buf, 0, width, height, strideWidth, sliceHeight, yPlane);
                    int startUV = 0;
                    if (height % 16 == 0) {
                        startUV = strideWidth * sliceHeight;
                    } else {
                        startUV = strideWidth * height;
                    }
                    buf.position(startUV);
                    buf.get(packedBuffer, 0, strideWidth * sliceHeight >> 1);
                    unpackUV(packedBuffer, uPlane, vPlane, width, height >> 1, strideWidth, sliceHeight >> 1);
                    buf.position(0);
                    break;
                }
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:{
                    readPlane(buf, 0, width, height, strideWidth, sliceHeight, yPlane);
                    // Planar layout: U starts at stride*sliceHeight and V a quarter plane later.
                    // Example, stride 1920 and slice height 1088: U at 2,088,960 and V at
                    // 2,611,200.
                    buf.position(strideWidth * sliceHeight);
                    readPlane(buf, strideWidth * sliceHeight, width >> 1, height >> 1, strideWidth >> 1, sliceHeight >> 1, uPlane);
                    readPlane(buf, (strideWidth * sliceHeight * 5) >> 2, width >> 1, height >> 1, strideWidth >> 1, sliceHeight >> 1, vPlane);
                    buf.position(0);
                    break;
                }
                default: {
                    // Thrown after allocate has run; the slot's consumed flag keeps its old value.
                    throw new RuntimeException("Hardware color format unsupported : " + colorFormat);
                }
            }
            consumed = false;
        }

        private void copyPlane(byte[] src, byte[] dest, int width, int height, int strideWidth, int sliceHeight) {
            if (src != null && dest != null) {
                // When there is no padding the plane is one contiguous copy; otherwise each row is
                // copied from i*strideWidth to i*width, which drops the padding bytes at the end
                // of each row.
                if (width == strideWidth && height == sliceHeight) {
                    System.arraycopy(src, 0, dest, 0, width * height);
                } else {
                    for (int i = 0; i < height; i++) {
                        System.arraycopy(src, i * strideWidth, dest, i * width, width);
                    }
                }
            }
        }

        private void readPlane(ByteBuffer src, int sp, int width, int height, int strideWidth, int sliceHeight, byte[] dest) {
            if (src != null && dest != null) {
                src.position(sp);
                if (width == strideWidth && height == sliceHeight) {
                    src.get(dest, 0, width * height);
                } else {
                    // Each row goes through a scratch array: the buffer position is set to sp +
                    // i*strideWidth and width bytes are read, so padding between rows is skipped.
                    byte[] tmp = new byte[width];
                    for (int i = 0; i < height; i++) {
                        src.position(i * strideWidth + sp);
                        src.get(tmp, 0, width);
                        System.arraycopy(tmp, 0, dest, i * width, width);
                    }
                }

            }
        }

        private void unpackUV(byte[] packedData, byte[] uData, byte[] vData, int width, int height, int strideWidth, int sliceHeight) {
            // Checks that all arrays exist and that the stride and slice height cover the
            // requested width and height; otherwise it throws before writing anything.
            if (packedData == null || uData == null || vData == null || strideWidth < width || sliceHeight < height) {
                throw new RuntimeException("unzipUVPackaged error, param Exception");
            }
            int length = packedData.length;
            if (nativeLoaded) {
                unzipUVPackagedData(packedData, 0, uData, vData, packedData.length, width, height, strideWidth, sliceHeight);
            } else {
                // split interleaved UV bytes into separate U and V planes
                if (width == strideWidth) {
                    // Each step takes eight packed bytes and writes four U and four V bytes.
                    // Example: width 1920 and height 540 make 1,036,800 packed bytes in 129,600
                    // steps, giving 518,400 bytes in each of U and V.
                    for (int j = 0, k = 0, i = 0, total = width * height; i < total; ) {
                        uData[j++] = packedData[k++];
                        vData[j - 1] = packedData[k++];
                        uData[j++] = packedData[k++];
                        vData[j - 1] = packedData[k++];
                        uData[j++] = packedData[k++];
                        vData[j - 1] = packedData[k++];
                        uData[j++] = packedData[k++];
                        vData[j - 1] = packedData[k++];
                        i += 8;
                    }
                } else {
                    // Padded rows: each row starts at strideWidth*i and only its first width bytes
                    // are read as pairs; k carries on across rows, so the output stays packed.
                    int k = 0;
                    int i = 0;
                    while ( i < height){
                        int tPos = strideWidth * i;
                        int j = 0;
                        while (j < width){
                            uData[k++] = packedData[j++ + tPos];
                            vData[k - 1] = packedData[j++ + tPos];
                        }

                        i++;
                    }
                }
            }
            return;
        }


    }

    public void pushPlanes(byte[] yBytes, byte[] uBytes, byte[] vBytes, int width, int height, int strideWidth, int sliceHeight){

        // Fills and then advances; if the fill throws, the index stays put and the next push
        // reuses the same slot.
        YuvFrame frame = frames.get(writeIndex);
        if(frame != null ){
            frame.fillPlanes(yBytes,uBytes, vBytes, width, height,strideWidth,sliceHeight);
            writeIndex = (writeIndex + 1) % capacity;
        }

    }

    public void pushFrame(ByteBuffer buf, int colorFormat, int width, int height, int strideWidth, int sliceHeight) throws Exception{
        YuvFrame frame = frames.get(writeIndex);
        if(frame != null ){
            frame.fillFromMediaCodec(buf, colorFormat,width,height,strideWidth,sliceHeight);
            writeIndex = (writeIndex + 1) % capacity;
        }
    }

    public void pushPlanarBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int uvPackFormat, int width, int height, int strideWidth, int sliceHeight) throws Exception {
        YuvFrame frame = frames.get(writeIndex);
        if(frame != null ){
            frame.fillFromBuffers(y, u, v, uvPackFormat, width, height, strideWidth, sliceHeight);
            writeIndex = (writeIndex + 1) % capacity;
        }
    }

    public YuvFrame getLatestFrame(){
        // Adding capacity before the modulo keeps the index non-negative, e.g. writeIndex 0 with
        // capacity 2 gives (0-1+2)%2 = 1; before any push this is a slot that has never been
        // filled.
        int frameIndex = (writeIndex - 1 + capacity) % capacity;

        return frames.get(frameIndex);
    }


    /**
     * Implemented by the UnzipColor library loaded in the static block, and called only when that
     * load succeeded.
     */
    private native void unzipUVPackagedData(byte[] packedData, int offset, byte[] uData, byte[] vData, int length, int width, int height, int strideWidth, int sliceHeight);

}
