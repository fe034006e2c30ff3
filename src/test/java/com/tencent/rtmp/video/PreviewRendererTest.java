package com.tencent.rtmp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gl.gpu.image.filter.core.TextureCopyFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera push's preview chain (PreviewRenderer) built from its render params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewRendererTest {

    private static PreviewRenderer.RenderParams params(int width, int height) {
        PreviewRenderer.RenderParams params = new PreviewRenderer.RenderParams();
        params.params = new CameraManager.VideoConfig();
        params.params.width = width;
        params.params.height = height;
        return params;
    }

    @Test
    public void secondRenderParamsFreesTheFirstChainsFilters() {
        PreviewRenderer renderer = new PreviewRenderer();
        assertTrue(renderer.setup(params(640, 360)));
        TextureCopyFilter firstCopy = renderer.colorFilter;

        assertTrue(renderer.setup(params(960, 540)));

        assertFalse(firstCopy.isInitialized());
        assertEquals(2, renderer.filters.size());
        renderer.release();
        assertTrue(renderer.filters.isEmpty());
    }
}
