/*
 * Runs a texture through an ordered list of stages, passing each stage's output texture to the
 * next and drawing the last stage with onDrawFrame. Stages are appended with addFilter, which
 * ignores null. setSize must run before drawing with usesExtraTexture set, because it allocates
 * the framebuffer and texture that the second-to-last stage then renders into. destroy empties the
 * list, destroying each stage, and deletes that framebuffer and texture.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import java.util.LinkedList;

import a.a.a.a.a.a_2;

public class FilterChain {
    /**
     * When true, drawChain gives the second-to-last stage framebufferIds[0] and textureIds[0] as
     * its render target.
     */
    protected boolean usesExtraTexture = false;
    protected int[] framebufferIds;
    /**
     * Size the framebuffer texture was last allocated at; releaseBuffers resets it to 0 so the
     * next nonzero size reallocates.
     */
    protected int frameWidth;
    protected int frameHeight;
    protected Object lock;
    protected LinkedList<a_2> filters;
    protected int width;
    protected int height;
    protected int[] textureIds;

    public FilterChain() {
        this.framebufferIds = null;
        this.textureIds = null;
        this.frameHeight = 0;
        this.frameWidth = 0;
        this.lock = new Object();
        this.height = 0;
        this.width = 0;
        this.filters = new LinkedList<>();
    }

    /**
     * The base chain accepts no params and sets up nothing.
     */
    public boolean setup(Filter filter) {
        return true;
    }

    final boolean addFilter(a_2 filter) {
        if (filter == null) {
            return false;
        }
        this.filters.add(filter);
        return true;
    }

    public int drawChain(int textureId) {
        if (!this.filters.isEmpty()) {
            // All stages but the last run here; with three stages, indices 0 and 1 run, and index
            // 1 gets the extra target.
            for (int loop = 0; loop < this.filters.size() - 1; ++loop) {
                a_2 head = this.filters.get(loop);
                if (loop == this.filters.size() - 2) {
                    synchronized (lock) {
                        if (!usesExtraTexture) {
                            textureId = head.onDrawToTexture(textureId);
                        } else {
                            textureId = head.onDrawToTexture(textureId, this.framebufferIds[0], this.textureIds[0]);
                        }
                    }
                } else {
                    textureId = head.onDrawToTexture(textureId);
                }
            }
            filters.getLast().onDrawFrame(textureId);
        }
        // Returns the texture handed to the last stage, or the input unchanged when there are no
        // stages.
        return textureId;
    }

    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.initFramebuffer(width, height);
            this.width = width;
            this.height = height;
        }

        // Every stage is told the size on each call, even an unchanged one.
        for (a_2 filter : this.filters) {
            filter.onOutputSizeChanged(width, height);
        }

    }

    private void releaseBuffers() {
        if (this.framebufferIds != null) {
            GLES20.glDeleteFramebuffers(1, this.framebufferIds, 0);
            this.framebufferIds = null;
        }

        if (this.textureIds != null) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds = null;
        }

        this.frameWidth = 0;
        this.frameHeight = 0;
    }

    protected final void initFramebuffer(int width, int height) {
        // Only a size change reallocates, and the old framebuffer and texture are deleted first.
        if (width != this.frameWidth || height != this.frameHeight) {
            this.frameWidth = width;
            this.frameHeight = height;
            this.releaseBuffers();
            this.framebufferIds = new int[1];
            this.textureIds = new int[1];
            GLES20.glGenFramebuffers(1, this.framebufferIds, 0);
            GLES20.glGenTextures(1, this.textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            // Empty RGBA texture of the given size, attached below as the framebuffer's colour
            // target; both are then unbound so later drawing goes to the default framebuffer.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureIds[0], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    public void release() {
        destroy();
    }

    public void destroy() {
        while (!this.filters.isEmpty()) {
            this.filters.poll().destroy();
        }
        releaseBuffers();
    }

    public static class Filter {
    }
}
