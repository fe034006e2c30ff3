/*
 * Displays decoded video on a TextureView, keeps it invisible until setOpaqueVisible(true), and
 * sizes and rotates it to match the video. The SurfaceTextureListener passes texture lifecycle
 * events on to the RenderCallback, and each new frame is also reported as a size change. The
 * setters only store values, and onMeasure reads them at the next layout pass using the same three
 * modes as the SurfaceView renderer. There are two differences: the default mode starts from the
 * view's current size, and the default scale type can enlarge the result by aspectScale when the
 * view is turned 90 or 270 degrees.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

public class TextureRenderView extends TextureView implements RenderView
{
    private final String tag = "MediaPlayerMgr";
    private final String fileName = "QQLiveTextureView_N.java";
    private int videoWidth;
    private int videoHeight;
    private RenderCallback callback;

    /**
     * Callbacks that fire before setCallback are dropped.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            if (callback != null)
                callback.onSurfaceCreated(surface, width, height);

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            // Under the TextureView contract, returning false means the view does not release the
            // SurfaceTexture itself.
            if (callback != null)
                callback.onSurfaceDestroyed(surface);
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            if (callback != null)
                callback.onSurfaceChanged(surface, width, height);

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // This runs for every frame drawn, so the callback's onSurfaceChanged is called once
            // per frame with the view's size rather than the texture's.
            if (callback != null)
                callback.onSurfaceChanged(surface, getWidth(), getHeight());

        }

    };

    private int scaleType = 0;
    private float videoScale = 1;
    /**
     * aspectScale is an extra factor for rotated frames, and onMeasure resets it to 1 at the start
     * of each default-mode pass.
     */
    private float aspectScale = 1;
    private int ratioNumerator = 0;
    private int ratioDenominator = 0;
    private boolean fixedSize = false;
    private boolean adjustAspect = false;
    //rotate need
    private int rotationHint = 0;
    /**
     * rotation holds the last angle passed to setRotation(int), and onMeasure reacts only to 90
     * and 270.
     */
    private int rotation = 0;

    public TextureRenderView(Context context, boolean renderTv)
    {
        super(context);

        // The constructor sets every sizing field to its starting value, and then renderTv alone
        // decides fixedSize.
        scaleType = 0;
        videoScale = 1;
        aspectScale = 1;
        ratioNumerator = 0;
        ratioDenominator = 0;
        fixedSize = false;
        adjustAspect = false;
        rotationHint = 0;
        rotation = 0;

        fixedSize = renderTv;
        // The view starts non-opaque and fully transparent, so nothing shows until
        // setOpaqueVisible(true).
        setOpaque(false);
        setAlpha(0f);
        setScaleX(1.0001f);
        setScaleY(1.0001f);
        setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public void setScaleType(int scaletype)
    {
        scaleType = scaletype;
        videoScale = 1.0f;
    }

    @Override
    public void setVideoScale(int vWidth, int vHeight, float scale)
    {
        // Non-positive scales are ignored, while a positive one switches to scale type 0.
        if (scale > 0)
        {
            scaleType = 0;
            videoScale = scale;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Fixed-size mode is the same letterbox fit as the SurfaceView renderer: a 1280x720 video
        // in a 1000x1000 area gives 1000x562 before videoScale.
        if (fixedSize)
        {
            if (videoWidth > 0 && videoHeight > 0)
            {
                // The margin writes below cast the layout params, so these branches need a
                // FrameLayout parent.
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
                            // Equal aspects still trim one pixel from the width.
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
                if (videoWidth > 0 && videoHeight > 0)
                {
                    // This starts from the view's current laid-out size, so under an UNSPECIFIED
                    // spec it falls back to the last layout (0 before the first one) rather than
                    // to the video size.
                    int width = getDefaultSize(getWidth(), widthMeasureSpec);
                    int height = getDefaultSize(getHeight(), heightMeasureSpec);
                    ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                    ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = 0;
                    aspectScale = 1;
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
                        if (videoWidth * height < videoHeight * width)
                        {
                            width = videoWidth * height / videoHeight;
                        }
                    }
                    else if (scaleType == 3)
                    {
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
                            // This sets videoScale to videoHeight/videoWidth and leaves it there
                            // for later passes until setScaleType or setVideoScale resets it.
                            videoScale = (float) height / ((float) videoWidth / (float) videoHeight * height);
                        }
                    }
                    else
                    {
                        int current_videoWidth = videoWidth;
                        if (ratioNumerator != 0 && ratioDenominator != 0 && MediaPlayerConfig.PlayerConfig.use_ratio)
                        {
                            // The ratio uses float math and then truncates: 720 with hint 1024x576
                            // gives 1280.0, then 1280.
                            current_videoWidth = (int) ((float) current_videoWidth * ratioNumerator / ratioDenominator);
                        }

                        int widthAfter = width;
                        int heightAfter = height;

                        // widthAfter and heightAfter hold the aspect fit, so the rotation step
                        // below can still compare it with the original area.
                        if (current_videoWidth * height > videoHeight * width)
                        {
                            heightAfter = videoHeight * width / current_videoWidth;
                            widthAfter = width;
                        }
                        else if (current_videoWidth * height < videoHeight * width)
                        {
                            widthAfter = current_videoWidth * height / videoHeight;
                            heightAfter = height;
                        }

                        // for a frame turned by 90 or 270 degrees, scale up so it still fills the view
                        if (rotationHint == 2
                                && (rotation == 90 || rotation == 270)
                                && heightAfter > 0
                                && widthAfter > 0
                                )
                        {
                            // ratio0 and ratio1 use float division, as does the chosen
                            // aspectScale below.
                            float ratio0 = (float) width / (float) heightAfter;
                            float ratio1 = (float) height / (float) widthAfter;
                            // aspectScale ends up as the smaller of width/heightAfter and
                            // height/widthAfter. For example, a 1920x1080 video in a 1080x1920
                            // area fits as 1080x607, and ratio0 = 1.779 is not below ratio1 =
                            // 1.778. So aspectScale = 1.778, and the view measures about
                            // 1920x1079, which fills the portrait area after a 90-degree turn.
                            if (ratio0 < ratio1)
                            {
                                aspectScale = (float) width / (float) heightAfter;
                                width = widthAfter;
                                height = heightAfter;
                            }
                            else
                            {
                                aspectScale = (float) height / (float) widthAfter;
                                width = widthAfter;
                                height = heightAfter;
                            }
                        }
                        else
                        {
                            // Without the rotation case the plain fit is used and aspectScale
                            // stays 1.
                            width = widthAfter;
                            height = heightAfter;
                        }
                    }
                    // aspectScale applies in every non-fixed, non-adjustAspect path, including
                    // types 1 to 6; it is reset to 1 above and only the default type raises it.
                    setMeasuredDimension((int) (width * videoScale * aspectScale), (int) (height * videoScale * aspectScale));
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
        // No layout is requested here, so the new size applies at the next measure pass.
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void setAdjustAspect(boolean enable)
    {
        adjustAspect = enable;
    }

    @Override
    public void setVideoSizeHint(int vWidth, int vHeight)
    {
        // Only the default scale type reads this ratio, and only when
        // MediaPlayerConfig.PlayerConfig.use_ratio is on.
        ratioDenominator = vHeight;
        ratioNumerator = vWidth;
    }

    @Override
    public void setRotationHint(int degree)
    {
        // onMeasure uses the hint only when it equals 2, and any other value turns off the
        // rotated-frame enlargement.
        rotationHint = degree;
    }

    @Override
    public boolean setRotation(int degree)
    {
        // View.setRotation turns the drawn view about its pivot, while the stored degree changes
        // the measured size only at the next onMeasure, which this method does not request.
        setRotation((float) degree);
        rotation = degree;
        // Returning true reports that the rotation was applied, unlike the SurfaceView renderer.
        return true;
    }

    @Override
    public void setCallback(RenderCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void setOpaqueVisible(boolean visible)
    {
        // Visible makes the view opaque at full alpha, and hidden returns it to the non-opaque,
        // fully transparent state set by the constructor.
        if (visible) {
            setOpaque(true);
            setAlpha(1f);
        } else {
            setOpaque(false);
            setAlpha(0f);
        }
    }
}
