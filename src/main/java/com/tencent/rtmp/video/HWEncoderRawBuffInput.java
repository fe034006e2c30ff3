/*
 * Takes raw frames from the caller, either RGBA or one of three YUV layouts, and feeds them into a
 * GL filter chain made of an upload pass followed by a watermark pass. setup must run first with a
 * RawBuffParams: it builds both filters, adds them to the chain and sets inited, and release
 * clears that flag again. Each encode call copies the caller's bytes into an EncodeTask and queues
 * the task on the renderer held weakly in the params. When the task runs, it uploads the bytes to
 * the raw-buffer filter and then turns rendering on.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

import java.lang.ref.WeakReference;

public class HWEncoderRawBuffInput extends FilterChain
{
    /**
     * Configuration passed in through setup. params supplies the frame size and watermark
     * settings, and encoderRef is the renderer that receives queued tasks. Because the reference
     * is weak, the renderer can be collected, and frames are then dropped without notice.
     */
    public static final class RawBuffParams extends Filter
    {

        public CameraManager.VideoConfig params;
        public WeakReference<GLRenderer> encoderRef;

        public RawBuffParams()
        {
            params = null;
            encoderRef = null;
        }
    }

    /**
     * One frame waiting for the renderer. The encode methods set exactly one of rgbData and
     * yuvData, and yuvType is read only on the YUV path.
     */
    private final class EncodeTask
        implements Runnable
    {

        byte rgbData[];
        byte yuvData[];
        int yuvType;
        int width;
        int height;

        @Override
        public final void run()
        {
            // rawBuffFilter stays null until setup has run with a RawBuffParams. The upload comes
            // first, so the filter's textures already hold this frame when rendering is enabled.
            if(rawBuffFilter != null)
            {
                if(rgbData != null)
                    rawBuffFilter.uploadRgba(rgbData, width, height);
                if(yuvData != null)
                    rawBuffFilter.uploadYuv(yuvData, width, height, yuvType);
                if(config.encoderRef != null)
                {
                    GLRenderer renderer = config.encoderRef.get();
                    if(renderer != null)
                        renderer.setRenderingEnabled(true);
                }
            }
        }

        private EncodeTask()
        {
        }
    }


    public static final String TAG = HWEncoderRawBuffInput.class.getSimpleName();
    private RawBuffFilter rawBuffFilter;
    /**
     * Set by setup and cleared by release. Encode calls made while it is false are logged and
     * dropped.
     */
    private boolean inited;
    private RawBuffParams config;

    public HWEncoderRawBuffInput()
    {
        inited = false;
        config = null;
    }

    @Override
    public final void release()
    {
        super.release();
        inited = false;
    }

    /**
     * The codes passed on are the yuvType values that RawBuffFilter and its shader switch on: 1
     * for I420, 2 for NV21 and 3 for NV12.
     */
    public final void encodeI420(byte data[], int width, int height)
    {
        encodeYuv(data, width, height, 1);
    }

    public final void encodeNV12(byte data[], int width, int height)
    {
        encodeYuv(data, width, height, 3);
    }

    public final void encodeNV21(byte data[], int width, int height)
    {
        encodeYuv(data, width, height, 2);
    }

    /**
     * RGBA counterpart of encodeYuv. data is expected to hold width*height*4 bytes, which the
     * filter uploads as one RGBA texture.
     */
    public final void encodeRaw(byte data[], int width, int height)
    {
        if(!inited)
        {
            TXLog.e(TAG, "HWEncoderRawBuffInput not inited");
        } else
        {
            EncodeTask encodeTask = new EncodeTask();
            encodeTask.rgbData = new byte[data.length];
            encodeTask.yuvData = null;
            encodeTask.width = width;
            encodeTask.height = height;
            // The copy lets the caller reuse its array as soon as this returns, because the queued
            // task reads rgbData only when the renderer runs it.
            System.arraycopy(data, 0, encodeTask.rgbData, 0, data.length);
            // With no params, or a weak reference that has been cleared, the copy is discarded and
            // the frame is dropped without a log.
            if(config != null && config.encoderRef != null)
            {
                GLRenderer renderer = config.encoderRef.get();
                if(renderer != null)
                    renderer.queueEvent(encodeTask);
            }
        }
    }

    private void encodeYuv(byte data[], int width, int height, int yuvType)
    {
        try
        {
            if(!inited)
            {
                TXLog.e(TAG, "HWEncoderRawBuffInput not inited");
            } else
            {
                EncodeTask encodeTask = new EncodeTask();
                encodeTask.rgbData = null;
                encodeTask.yuvData = new byte[data.length];
                encodeTask.width = width;
                encodeTask.height = height;
                encodeTask.yuvType = yuvType;
                System.arraycopy(data, 0, encodeTask.yuvData, 0, data.length);
                if(config != null && config.encoderRef != null)
                {
                    GLRenderer renderer = config.encoderRef.get();
                    if(renderer != null)
                        renderer.queueEvent(encodeTask);
                }
            }
        }
        catch(Exception exception)
        {
            // Only failures while building and queuing the task reach this handler, for example a
            // null data array. The upload itself runs later inside the task.
            TXLog.e(TAG, "encodeYUV exception:" + exception.toString());
        }
    }

    @Override
    public final boolean setup(Filter filter)
    {
        boolean success = true;
        // Any argument other than a RawBuffParams leaves the chain untouched and returns false.
        if(filter != null && filter instanceof RawBuffParams)
        {
            config = (RawBuffParams)filter;
            rawBuffFilter = new RawBuffFilter();
            rawBuffFilter.init();
            rawBuffFilter.onOutputSizeChanged(config.params.width, config.params.height);
            addFilter(rawBuffFilter);
            // inited turns true as soon as the upload filter is in the chain, before the watermark
            // filter is built.
            inited = true;
            WatermarkFilter watermarkFilter = new WatermarkFilter();
            watermarkFilter.init();
            watermarkFilter.onInputSizeChanged(config.params.width, config.params.height);
            watermarkFilter.onOutputSizeChanged(config.params.width, config.params.height);
            if(config.params.watermark != null)
            {
                float scale = CameraManager.computeScale(config.params.configResolution, config.params.videoResolution);
                // The cast makes this a float division; integer division would give 0 for any
                // watermarkX below width. Example: watermarkX 64, width 640 and scale 1.0 give an
                // xOffset of 0.1.
                float xOffset = (float)config.params.watermarkX / config.params.width * scale;
                float yOffset = (float)config.params.watermarkY / config.params.height * scale;
                TXLog.i(TAG, "scale=" + scale + ",xOff=" + xOffset + ",yOff=" + yOffset);
                watermarkFilter.updateWatermark(config.params.watermark, xOffset, yOffset, scale);
                watermarkFilter.setEnabled(true);
            } else
            {
                watermarkFilter.setEnabled(false);
            }
            watermarkFilter.onDisplaySizeChanged(config.params.width, config.params.height);
            addFilter(watermarkFilter);
        } else
        {
            success = false;
        }
        return success;
    }
}
