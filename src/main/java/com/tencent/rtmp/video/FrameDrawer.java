package com.tencent.rtmp.video;

import android.graphics.Matrix;
import android.view.TextureView;

/**
 * Fits the played video into its TextureView: the view's transform keeps the video's shape,
 * turns it by the render rotation and mirrors it as asked. Applied on the view's thread.
 */
public class FrameDrawer {
    final TextureView view;
    private int videoWidth;
    private int videoHeight;
    int width;
    int height;
    int rotation;
    int mirror;
    private boolean paused;

    public FrameDrawer(TextureView view) {
        this.view = view;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        apply();
    }

    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
        apply();
    }

    public void setRotation(int degrees) {
        rotation = ((degrees % 360) + 360) % 360;
        apply();
    }

    /** 1 mirrors the picture left to right, 0 does not. */
    public void setMirrorMode(int mode) {
        mirror = mode;
        apply();
    }

    /** Drops the shown frame (clear) and starts fitting afresh. */
    public void clearFrame(boolean clear) {
        paused = false;
        if (clear) {
            videoWidth = 0;
            videoHeight = 0;
        }
        apply();
    }

    /** Lays the view out for a width x height area. */
    static void layoutView(FrameDrawer drawer, int width, int height) {
        drawer.setViewSize(width, height);
    }

    void applyRotation(int degrees) {
        setRotation(degrees);
    }

    void applyMirror(int mode) {
        setMirrorMode(mode);
    }

    /** Keeps the current transform until the next size or rotation change. */
    public void pause() {
        paused = true;
    }

    /** The transform for the current sizes, rotation and mirror. */
    Matrix buildTransform() {
        Matrix matrix = new Matrix();
        if (width <= 0 || height <= 0) {
            return matrix;
        }
        float centerX = width / 2f;
        float centerY = height / 2f;
        if (videoWidth > 0 && videoHeight > 0) {
            boolean swap = rotation == 90 || rotation == 270;
            float shownWidth = swap ? videoHeight : videoWidth;
            float shownHeight = swap ? videoWidth : videoHeight;
            float scale = Math.min(width / shownWidth, height / shownHeight);
            float scaleX = shownWidth * scale / width;
            float scaleY = shownHeight * scale / height;
            if (swap) {
                float t = scaleX;
                scaleX = scaleY * height / width;
                scaleY = t * width / height;
            }
            matrix.setScale(scaleX, scaleY, centerX, centerY);
        }
        if (rotation != 0) {
            matrix.postRotate(rotation, centerX, centerY);
        }
        if (mirror == 1) {
            matrix.postScale(-1, 1, centerX, centerY);
        }
        return matrix;
    }

    private void apply() {
        if (paused || view == null) {
            return;
        }
        final Matrix matrix = buildTransform();
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTransform(matrix);
                view.invalidate();
            }
        });
    }
}
