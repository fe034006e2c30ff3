/*
 * Keeps up to two filters that draw a bitmap over a texture: one set by setImage and sized to the
 * frame, and one set by setPositionedImage, which also takes a position and scale. Each setter
 * destroys the filter it replaces, and a null bitmap just clears that slot. Each draw method
 * returns the filter's output texture id, or the input id unchanged when its slot is empty, so a
 * caller can chain the two.
 */
package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.video.ExtraFilter;
import com.tencent.rtmp.video.WatermarkFilter;

public final class BitmapOverlayRenderer
{
	private Context context;
	private ExtraFilter staticFilter;
	private WatermarkFilter positionedFilter;

	public BitmapOverlayRenderer(Context context)
	{
		this.context = context;
	}

	public final void setImage(Bitmap bitmap, int width, int height)
	{
		if (staticFilter != null)
		{
			staticFilter.destroy();
			staticFilter = null;
		}
		if (bitmap != null)
		{
			staticFilter = new ExtraFilter(bitmap, context);
			// The framebuffer and output-size setup run only when init() succeeds.
			if (staticFilter != null && staticFilter.init())
			{
				staticFilter.setHasFrameBuffer(true);
				staticFilter.onOutputSizeChanged(width, height);
			}
		}
	}

	public final void setPositionedImage(Bitmap bitmap, float x, float y, float scale, int width, int height)
	{
		if (positionedFilter != null)
		{
			positionedFilter.destroy();
			positionedFilter = null;
		}
		if (bitmap != null)
		{
			positionedFilter = new WatermarkFilter();
			if (positionedFilter != null && positionedFilter.init())
			{
				positionedFilter.onInputSizeChanged(width, height);
				positionedFilter.onOutputSizeChanged(width, height);
				positionedFilter.setWatermark(bitmap, x, y, scale);
				positionedFilter.setEnabled(true);
				positionedFilter.setHasFrameBuffer(true);
			}
		}
	}

	public final int drawImage(int textureId)
	{
		return staticFilter != null ? staticFilter.onDrawToTexture(textureId) : textureId;
	}

	public final int drawPositionedImage(int textureId)
	{
		return positionedFilter != null ? positionedFilter.onDrawToTexture(textureId) : textureId;
	}

	/**
	 * A second call does nothing, because both fields are already null.
	 */
	public final void release()
	{
		if (staticFilter != null)
		{
			staticFilter.destroy();
			staticFilter = null;
		}
		if (positionedFilter != null)
		{
			positionedFilter.destroy();
			positionedFilter = null;
		}
	}
}
