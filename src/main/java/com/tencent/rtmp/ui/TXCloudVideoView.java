package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.rtmp.video.BeautyCameraView;
import com.tencent.rtmp.video.VideoRender;

/**
 * The view that shows a live stream: a camera preview (BeautyCameraView) while pushing, or a
 * TextureView drawn by a VideoRender while playing. Each child is made on first use.
 */
public class TXCloudVideoView extends FrameLayout {
    private BeautyCameraView beautySurfaceView;
    private TextureView      textureView;
    private VideoRender      videoRender;
    private int              renderRotation = 0;
    private boolean          hardwareDecode = false;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyCameraView getBeautySurfaceView() {
        if (beautySurfaceView == null) {
            beautySurfaceView = new BeautyCameraView(getContext(), null);
        }
        return beautySurfaceView;
    }

    /** Shows the camera preview (true) or the play view (false). */
    public void setUseBeautyView(boolean use) {
        if (use) {
            BeautyCameraView view = getBeautySurfaceView();
            if (view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            view.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
        } else {
            if (beautySurfaceView != null) {
                removeView(beautySurfaceView);
            }
            getVideoRender();
            textureView.setVisibility(View.VISIBLE);
        }
    }

    /** The render that draws played frames into this view's TextureView. */
    public VideoRender getVideoRender() {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (videoRender == null) {
            videoRender = new VideoRender(textureView);
            videoRender.setRotation(renderRotation);
        }
        return videoRender;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
        if (videoRender != null) {
            videoRender.setRotation(rotation);
        }
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public void onResume() {
        if (beautySurfaceView != null) {
            beautySurfaceView.onResume();
        }
    }

    public void onPause() {
        if (beautySurfaceView != null) {
            beautySurfaceView.onPause();
        }
    }

    public void onDestroy() {
        if (videoRender != null) {
            videoRender.stopRender(true);
            videoRender = null;
        }
        removeAllViews();
        textureView = null;
        beautySurfaceView = null;
    }
}
