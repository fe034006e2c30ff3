/*
 * Displays decoded video on a SurfaceView and sizes the view to fit the video. The SurfaceHolder
 * callback passes surface creation, change and destruction on to the RenderCallback given by
 * setCallback, and reports the view's own size rather than the holder's. setVideoSize,
 * setVideoSizeHint, setScaleType, setVideoScale and setAdjustAspect only store values. None of
 * them requests a layout, so they take effect at the next onMeasure pass. onMeasure picks a
 * fixed-size fit, an adjust-aspect fit or one of several scale types, and then multiplies the
 * result by videoScale.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

public class SurfaceRenderView extends SurfaceView implements RenderView
{
    private int videoWidth;
    private int videoHeight;
    private RenderCallback callback;
    /**
     * Each surface event is forwarded only if a callback is set; events that arrive before
     * setCallback are dropped, not queued.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (callback != null)
                callback.onSurfaceCreated(holder, getWidth(), getHeight());

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The format, width and height reported by the holder are ignored, and the callback
            // gets the view's current laid-out size instead.
            if (callback != null)
                callback.onSurfaceChanged(holder, getWidth(), getHeight());

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (callback != null)
                callback.onSurfaceDestroyed(holder);
        }
    };

    /**
     * scaleType picks the sizing branch in onMeasure when neither fixedSize nor adjustAspect
     * applies: 1, 2, 3, 4 and 6 have their own branches, and 0 or any other value uses the
     * aspect-fit default.
     */
    private int scaleType = 0;
    private int ratioNumerator = 0;
    private int ratioDenominator = 0;
    /**
     * videoScale multiplies both measured dimensions, and scale type 6 can overwrite it during
     * measurement.
     */
    private float videoScale = 1;
    /**
     * Only the four-argument constructor sets this; when true it takes precedence over
     * adjustAspect and scaleType in onMeasure.
     */
    private boolean fixedSize = false;
    private boolean adjustAspect = false;

    public SurfaceRenderView(Context context, boolean isOnTop, boolean isOverlay)
    {
        super(context);
        // Each Z-order flag is applied only when true, so the SurfaceView default stays otherwise;
        // they take effect only if set before the window is attached.
        if (isOnTop)
            this.setZOrderOnTop(isOnTop);
        if (isOverlay) 
            this.setZOrderMediaOverlay(isOverlay);
        init();
    }

    
    public SurfaceRenderView(Context context, boolean isOnTop, boolean isOverlay, boolean isFixed)
    {
        super(context);
        fixedSize = isFixed;
        if (isOnTop)
            this.setZOrderOnTop(isOnTop);
        if (isOverlay) 
            this.setZOrderMediaOverlay(isOverlay);
        init();
    }


    private void init()
    {
        videoScale = 1;
        scaleType = 0;
        // DecoderSelector.keepOpaqueSurface is a shared static flag, so its value when the view is
        // built decides this surface's pixel format.
        if (!DecoderSelector.keepOpaqueSurface)
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Once registered, surface events can arrive before setCallback has been called, and the
        // null checks above drop those events.
        getHolder().addCallback(surfaceCallback);
    }

    @Override
    public void setScaleType(int scaletype)
    {
        // Choosing a scale type discards any custom scale from setVideoScale, just as
        // setVideoScale resets the type to 0.
        scaleType = scaletype;
        videoScale = 1.0f;
    }

    @Override
    public void setVideoScale(int vWidth, int vHeight, float scale)
    {
        // Non-positive scales are ignored, so scaleType and videoScale stay as they were.
        if (scale > 0)
        {
            scaleType = 0;
            videoScale = scale;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Until setVideoSize gives both dimensions above zero, every mode falls back to the
        // default SurfaceView measurement.
        if (fixedSize)
        {
            if (videoWidth > 0 && videoHeight > 0)
            {
                // getDefaultSize returns the spec size for EXACTLY and AT_MOST and the video size
                // only for UNSPECIFIED; the margin writes below cast the layout params, so this
                // needs a FrameLayout parent.
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;
                // Comparing cross products avoids float division: a 1920x1080 video in a 1000x1000
                // area gives 1920*1000 > 1080*1000, so height becomes 1080*1000/1920 = 562 and the
                // view is 1000x562.
                if (videoWidth * height > videoHeight * width)
                {
                    height = videoHeight * width / videoWidth;
                }
                else if (videoWidth * height < videoHeight * width)
                {
                    width = videoWidth * height / videoHeight;
                }
                // The int cast truncates, so with videoScale 1.5 a 562-pixel height becomes 843.
                setMeasuredDimension((int) (width * videoScale), (int) (height * videoScale));
            }
            else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else
        {
            if (adjustAspect)
            {
                if (videoWidth > 0 && videoHeight > 0)
                {
                    // With adjustAspect on, only scale type 0 is fitted here, and every other type
                    // takes the default measurement.
                    if (scaleType != 0)
                    {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                    else
                    {
                        int width = getDefaultSize(videoWidth, widthMeasureSpec);
                        int height = getDefaultSize(videoHeight, heightMeasureSpec);
                        ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                        ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;
                        if (videoWidth * height > videoHeight * width)
                        {
                            height = videoHeight * width / videoWidth;
                        }
                        else if (videoWidth * height < videoHeight * width)
                        {
                            width = videoWidth * height / videoHeight;
                        }
                        else
                        {
                            // When the aspects match exactly, the width is still cut by one pixel
                            // before scaling.
                            width = width - 1;
                        }
                        setMeasuredDimension((int) (width * videoScale), (int) (height * videoScale));
                    }
                }
                else
                {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            else
            {
                // These are computed before the size check but are used only when the video size
                // is known.
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                if (videoWidth > 0 && videoHeight > 0)
                {
                    ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                    ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;
                    // Type 2 enlarges one side so the view covers the whole area and the video
                    // overflows it: a 1920x1080 video in 1000x1000 gets width 1920*1000/1080 =
                    // 1777.
                    if (scaleType == 2)
                    {
                        if (videoWidth * height > videoHeight * width)
                        {
                            width = videoWidth * height / videoHeight;
                        }
                        else if (videoWidth * height < videoHeight * width)
                        {
                            height = videoHeight * width / videoWidth;
                        }
                    }
                    else if (scaleType == 1)
                    {
                        // keeps the default size
                    }
                    else if (scaleType == 4)
                    {
                        // Type 4 narrows the width only for a video taller than the area; a wider
                        // video keeps the full area and is stretched.
                        if (videoWidth * height < videoHeight * width)
                        {
                            width = videoWidth * height / videoHeight;
                        }
                    }
                    else if (scaleType == 3)
                    {
                        // Type 3 mirrors type 4: only a wider video has its height reduced, and a
                        // taller one is stretched to fill the area.
                        if (videoWidth * height > videoHeight * width)
                        {
                            height = videoHeight * width / videoWidth;
                        }
                    }
                    else if (scaleType == 6)
                    {
                        if (videoWidth * height > videoHeight * width)
                        {
                            height = videoHeight * width / videoWidth;
                        }
                        else if (videoWidth * height < videoHeight * width)
                        {
                            width = videoWidth * height / videoHeight;
                            // This works out to videoHeight/videoWidth, for example 1920/1080 =
                            // 1.78 for a 1080x1920 video. The value stays in the field for later
                            // passes and other modes until setScaleType or setVideoScale replaces
                            // it.
                            videoScale = (float) height / ((float) videoWidth / (float) videoHeight * height);
                        }
                    }
                    else
                    {
                        int current_videoWidth = videoWidth;
                        // The width is replaced by one matching the hinted aspect only when both
                        // hint values are non-zero and the global use_ratio switch is on: a
                        // 720x576 video with hint 1024x576 is fitted as 720*1024/576 = 1280 wide.
                        if (ratioNumerator != 0 && ratioDenominator != 0 && MediaPlayerConfig.PlayerConfig.use_ratio)
                        {
                            current_videoWidth = current_videoWidth * ratioNumerator / ratioDenominator;
                        }
                        if (current_videoWidth * height > videoHeight * width)
                        {
                            height = videoHeight * width / current_videoWidth;
                        }
                        else if (current_videoWidth * height < videoHeight * width)
                        {
                            width = current_videoWidth * height / videoHeight;
                        }
                    }
                    setMeasuredDimension((int) (width * videoScale), (int) (height * videoScale));
                }
                else
                {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    public void setVideoSize(int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void setVideoSizeHint(int vWidth, int vHeight)
    {
        // The hint is stored as a width-to-height ratio that only the default scale type reads in
        // onMeasure.
        ratioDenominator = vHeight;
        ratioNumerator = vWidth;
    }

    @Override
    public void setRotationHint(int degree)
    {
    }

    @Override
    public boolean setRotation(int degree)
    {
        // This view does not rotate, and returning false reports that the rotation was not
        // applied.
        return false;
    }

    @Override
    public void setAdjustAspect(boolean enable)
    {
        adjustAspect = enable;
    }

    @Override
    public void setCallback(RenderCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void setOpaqueVisible(boolean visible)
    {

    }

}
